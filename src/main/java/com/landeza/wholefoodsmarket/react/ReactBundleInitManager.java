package com.landeza.wholefoodsmarket.react;

import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

/**
 * Prepares the source of the React script bundle before the React application starts.
 */
public interface ReactBundleInitManager {
    /**
     * Starts the preparation in the background; the callback hears how it ended.
     */
    void initializeAsync(CancellableCallback<Void> initCallback);
}

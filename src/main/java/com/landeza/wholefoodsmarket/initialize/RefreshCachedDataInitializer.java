/*
 * Triggers a refresh of all data held by the cached data manager as a one-time launch step, then
 * reports success.
 */
package com.landeza.wholefoodsmarket.initialize;

import com.landeza.wholefoodsmarket.service.CachedDataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes all cached data.
 */
public class RefreshCachedDataInitializer  implements Initializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(RefreshCachedDataInitializer.class);

    private final CachedDataManager cachedDataManager;

    public RefreshCachedDataInitializer(final CachedDataManager cachedDataManager) {
        this.cachedDataManager = cachedDataManager;
    }

    @Override
    public void initialize(final InitializerCallback callback) {
        LOGGER.debug("Initializing cached data refresh.");
        cachedDataManager.refreshAllData();
        LOGGER.debug("Cached data refresh initialized.");
        // Success is reported as soon as the refresh call returns; no result or failure from the
        // refresh reaches the callback.
        callback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        return true;
    }
}

/*
 * Runs the SDK's static setup as an async task and then connects it to React.
 * doInBackgroundInternal configures the SDK and turns its debug mode off. onPostExecute gives the
 * host's React instance manager to the SDK and starts the React application before the superclass
 * step runs.
 */
package com.landeza.wholefoodsmarket.react.abs;

import com.amazon.amazonbundlestoreandroid.AmazonBundleStore;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.ExceptionHandlingAsyncTask;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;

public class AmazonBundleStoreInitTask extends ExceptionHandlingAsyncTask<Void, Void, Void> {

    private final WFMApplication application;
    private final WFMReactNativeHost reactNativeHost;

    public AmazonBundleStoreInitTask(CancellableCallback<Void> callback, WFMApplication
            application, WFMReactNativeHost reactNativeHost) {
        super(callback);
        this.application = application;
        this.reactNativeHost = reactNativeHost;
    }

    @Override
    protected Void doInBackgroundInternal(Void... params) throws Exception {
        AmazonBundleStore.init(application, "ABS_ID_PLACEHOLDER_1",
                "ABS_ID_PLACEHOLDER_2", true, "6.2.661");
        // Called after init returns, leaving the SDK out of debug mode.
        AmazonBundleStore.runInDebug(false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The instance manager is handed to the SDK before the React application starts, so the
        // SDK already holds it when the app begins.
        AmazonBundleStore.setReactInstanceManager(reactNativeHost.getReactInstanceManager());
        reactNativeHost.startReactApplication();
        // The superclass post-execute step runs last, only after React has been started.
        super.onPostExecute(aVoid);
    }
}

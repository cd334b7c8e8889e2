/*
 * Binds the application and React host once, so the debouncer can build a fresh
 * AmazonBundleStoreInitTask for each callback it receives.
 */
package com.landeza.wholefoodsmarket.react.abs;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;
import com.landeza.wholefoodsmarket.util.TaskMaster;

/**
 * Task Master used to build AmazonBundleStoreInitTask instances for a given callback.
 */
public class AmazonBundleStoreInitTaskMaster implements TaskMaster<AmazonBundleStoreInitTask,
        Void> {

    private final WFMApplication application;
    private final WFMReactNativeHost reactNativeHost;

    public AmazonBundleStoreInitTaskMaster(WFMApplication application, WFMReactNativeHost
            reactNativeHost) {
        this.application = application;
        this.reactNativeHost = reactNativeHost;
    }

    @Override
    public AmazonBundleStoreInitTask newTask(CancellableCallback<Void> callback) {
        // Each call returns a new task object, and every task built by this master shares the same
        // application and host.
        return new AmazonBundleStoreInitTask(callback, application, reactNativeHost);
    }
}

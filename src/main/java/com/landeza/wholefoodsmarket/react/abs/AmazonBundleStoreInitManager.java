/*
 * Wraps SDK startup in a TaskDebouncer fed by a task master, which builds
 * AmazonBundleStoreInitTask instances from the application and host. Each initializeAsync call
 * hands its callback to the debouncer rather than running a task itself.
 */
package com.landeza.wholefoodsmarket.react.abs;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.client.TaskDebouncer;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.react.ReactBundleInitManager;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;

public class AmazonBundleStoreInitManager implements ReactBundleInitManager {

    private final TaskDebouncer<Void, AmazonBundleStoreInitTask, AmazonBundleStoreInitTaskMaster>
            initABSTaskDebouncer;

    public AmazonBundleStoreInitManager(WFMApplication application, WFMReactNativeHost
            reactNativeHost, TaskScheduler taskScheduler) {
        initABSTaskDebouncer = new TaskDebouncer<>(
                new AmazonBundleStoreInitTaskMaster(application, reactNativeHost), taskScheduler);
    }

    @Override
    public void initializeAsync(CancellableCallback initCallback) {
        // Scheduling, and any handling of repeated calls, are left to the debouncer and the
        // scheduler given to the constructor.
        initABSTaskDebouncer.startTaskDebounced(initCallback);
    }
}

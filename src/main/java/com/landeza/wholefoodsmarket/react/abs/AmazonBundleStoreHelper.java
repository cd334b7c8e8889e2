/*
 * Supplies the bundle store SDK's versions of the React bundle hooks. The JS bundle path and build
 * version come straight from static AmazonBundleStore calls. The init manager is built from the
 * caller's application, host and scheduler.
 */
package com.landeza.wholefoodsmarket.react.abs;

import com.amazon.amazonbundlestoreandroid.AmazonBundleStore;
import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;
import com.landeza.wholefoodsmarket.react.ReactBundleHelper;
import com.landeza.wholefoodsmarket.react.ReactBundleInitManager;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;

/**
 * Helper class with implementations specific to Amazon Bundle Store SDK.
 */
public class AmazonBundleStoreHelper implements ReactBundleHelper {

    @Override
    public String getJSBundleFile() {
        return AmazonBundleStore.getJSBundleFile();
    }

    @Override
    public ReactBundleInitManager getReactBundleInitManager(WFMApplication application,
                                                            WFMReactNativeHost reactNativeHost,
                                                            TaskScheduler taskScheduler) {
        // A new manager is made on each call, so two calls yield two separate debouncers.
        return new AmazonBundleStoreInitManager(application, reactNativeHost, taskScheduler);
    }

    @Override
    public String getBuildVersion() throws Exception {
        // Any exception thrown by the SDK reaches the caller unchanged.
        return AmazonBundleStore.getBuildVersion();
    }
}

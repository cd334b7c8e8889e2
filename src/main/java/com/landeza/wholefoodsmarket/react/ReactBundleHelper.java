/*
 * Contract for supplying the React script bundle: where its file lies, a manager that prepares the
 * bundle's source (built from the application, its React host and a task scheduler), and the build
 * version of the bundle in use.
 */
package com.landeza.wholefoodsmarket.react;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.concurrency.TaskScheduler;

/**
 * Where the React script bundle comes from: its file, the manager that prepares its source and
 * the build version of the bundle in use.
 */
public interface ReactBundleHelper {
    /**
     * @return the path of the bundle to load, or null to load the app's built-in bundle
     */
    String getJSBundleFile();

    ReactBundleInitManager getReactBundleInitManager(WFMApplication application,
                                                     WFMReactNativeHost reactNativeHost,
                                                     TaskScheduler taskScheduler);

    /**
     * @throws Exception when no build version is known yet
     */
    String getBuildVersion() throws Exception;
}

/*
 * Starts the bundle store SDK setup as one startup step, but only when the React host has no
 * instance yet. The init manager is fetched from the host once, in the constructor. Each run
 * passes that manager a fresh metrics callback.
 */
package com.landeza.wholefoodsmarket.initialize;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.react.ReactBundleInitManager;
import com.landeza.wholefoodsmarket.react.WFMReactNativeHost;
import com.landeza.wholefoodsmarket.react.abs.AmazonBundleStoreInitCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the Amazon Bundle Store SDK initialization when no React instance exists yet.
 */
public class AmazonBundleStoreInitializer implements Initializer {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(AmazonBundleStoreInitializer.class);

    private final WFMReactNativeHost reactNativeHost;
    private final ReactBundleInitManager reactBundleInitManager;
    private final MetricsFactory metricsFactory;


    public AmazonBundleStoreInitializer(WFMReactNativeHost reactNativeHost,
                                        MetricsFactory metricsFactory) {
        this.reactNativeHost = reactNativeHost;
        this.reactBundleInitManager = reactNativeHost.getReactBundleInitManager();
        this.metricsFactory = metricsFactory;
    }

    @Override
    public void initialize(InitializerCallback initializerCallback) {
        // When the host already holds a React instance, SDK setup is skipped entirely, yet
        // onComplete below still runs.
        if (!reactNativeHost.hasInstance()) {
            LOGGER.debug("Initializing Amazon Bundle Store SDK.");
            reactBundleInitManager.initializeAsync(new AmazonBundleStoreInitCallback(
                    metricsFactory));
            LOGGER.debug("Amazon Bundle Store SDK initialized.");
        }
        // Reached on both branches without waiting for the async init, so startup moves on before
        // the SDK finishes. The outcome is reported only through the metrics callback.
        initializerCallback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        // Returning true marks this step as one that is meant to run once.
        return true;
    }
}

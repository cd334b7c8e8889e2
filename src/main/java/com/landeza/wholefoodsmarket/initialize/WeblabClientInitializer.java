/*
 * Starts asynchronous setup of the Weblab client only when the manager has none yet, passing a
 * callback built from the manager and the metrics factory, and reports success without waiting for
 * the setup to finish.
 */
package com.landeza.wholefoodsmarket.initialize;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.weblab.WeblabClientInitCallback;
import com.landeza.wholefoodsmarket.weblab.WeblabManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes Weblab client
 */
public class WeblabClientInitializer implements Initializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeblabClientInitializer.class);

    private final WeblabManager weblabManager;
    private final MetricsFactory metricsFactory;

    public WeblabClientInitializer(final WeblabManager weblabManager,
                                   final MetricsFactory metricsFactory) {
        this.weblabManager = weblabManager;
        this.metricsFactory = metricsFactory;
    }

    @Override
    public void initialize(final InitializerCallback callback) {
        // The null check keeps repeat runs from starting a second client setup once a client
        // exists.
        if (weblabManager.getWeblabClient() == null) {
            LOGGER.debug("Initializing the weblab client.");
            weblabManager.initializeWeblabClientAsync(new WeblabClientInitCallback(weblabManager, metricsFactory));
            LOGGER.debug("Weblab client initialized.");
        }
        // Called on both paths; failures of the async setup never reach this callback.
        callback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        return true;
    }

}

/*
 * Runs the app's startup initializers one after another and reports how long they take. The static
 * entry point builds a fixed, ordered list of seven initializers from the application's managers
 * and hands it to the instance method. That method wraps the whole run in one metric event, with
 * an overall timer plus one timer per initializer. The metrics factory is read from the
 * application singleton when this class is first initialized, so that singleton must already be
 * set. The callbacks passed to initializers do nothing, so their progress signals are ignored.
 */
package com.landeza.wholefoodsmarket;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.google.common.collect.ImmutableList;
import com.landeza.wholefoodsmarket.initialize.AmazonBundleStoreInitializer;
import com.landeza.wholefoodsmarket.initialize.FirebaseAppInitializer;
import com.landeza.wholefoodsmarket.initialize.Initializer;
import com.landeza.wholefoodsmarket.initialize.JobServiceInitializer;
import com.landeza.wholefoodsmarket.initialize.RefreshCachedDataInitializer;
import com.landeza.wholefoodsmarket.initialize.SharedPreferenceInitializer;
import com.landeza.wholefoodsmarket.initialize.StoreManagerInitializer;
import com.landeza.wholefoodsmarket.initialize.WeblabClientInitializer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The manager that runs all of the WFM initializers.
 */
public class InitializationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(InitializationManager.class);
    private static MetricsFactory metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();

    public static void initialize(WFMApplication application) {
        ImmutableList<Initializer> initializerList = ImmutableList.<Initializer>builder()
                .add(new SharedPreferenceInitializer(application))
                .add(new JobServiceInitializer(application))
                .add(new RefreshCachedDataInitializer(application.getCachedDataManager()))
                .add(new WeblabClientInitializer(application.getWeblabManager(), application.getMetricsFactory()))
                .add(new FirebaseAppInitializer(application, application.getFirebaseAppInitManager()))
                .add(new StoreManagerInitializer(application))
                .add(new AmazonBundleStoreInitializer(application.getReactNativeHost(), application.getMetricsFactory())).build();

        InitializationManager initializationManager = new InitializationManager();
        initializationManager.initialize(initializerList);
    }

    void initialize(List<Initializer> initializerList) {
        // If any initializer throws, the loop stops, later initializers never run, and this event
        // is neither stopped nor recorded.
        MetricEvent event = metricsFactory.createMetricEvent("WfmMobileAndroid-release", "InitializationManager");
        event.startTimer("Time");
        initializeList(initializerList, event);
        event.stopTimer("Time");
        metricsFactory.record(event);
    }

    private void initializeList(List<Initializer> initializerList, MetricEvent event) {
        for(Initializer initializer : initializerList) {
            // Timer names take the form "InitializationManager-" + fully qualified class name +
            // "Time". For example, the SharedPreferenceInitializer becomes
            // "InitializationManager-com.landeza.wholefoodsmarket.initialize.SharedPreferenceInitializerTime".
            String initializerTimerName = "InitializationManager-" + initializer.getClass().getName() + "Time";
            event.startTimer(initializerTimerName);
            LOGGER.debug("Initializing {}", initializer.getClass());
            // The timer stops as soon as initialize returns, so any work an initializer continues
            // in the background is not counted.
            initializer.initialize(new NoopInitializerCallback());
            event.stopTimer(initializerTimerName);
        }
    }

    /**
     * Inner callback whose every method is empty: retry, exit, completion and configuration
     * notices from initializers have no effect on the run.
     */
    private class NoopInitializerCallback implements Initializer.InitializerCallback {

        @Override
        public void onRetry() {

        }

        @Override
        public void onApplicationExit() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onIncompleteConfiguration(String s) {

        }

        @Override
        public void onConfigurationStart(String s) {

        }

        @Override
        public void onConfigurationEnd(String s) {

        }
    }
}

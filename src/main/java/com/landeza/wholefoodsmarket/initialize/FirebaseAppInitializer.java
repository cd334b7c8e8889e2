/*
 * Starts Firebase setup when push notifications are enabled and reports completion right away. The
 * manager runs the Firebase work asynchronously, with a callback built from the application's
 * metrics factory, so this initializer never waits for that work or learns how it ended.
 */
package com.landeza.wholefoodsmarket.initialize;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.push.fcm.FirebaseAppInitCallback;
import com.landeza.wholefoodsmarket.push.fcm.FirebaseAppInitManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes Firebase app.
 */
public class FirebaseAppInitializer implements Initializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseAppInitializer.class);

    private final WFMApplication application;
    private final FirebaseAppInitManager firebaseAppInitManager;

    public FirebaseAppInitializer(final WFMApplication application,
                                  final FirebaseAppInitManager firebaseAppInitManager) {
        this.application = application;
        this.firebaseAppInitManager = firebaseAppInitManager;
    }

    @Override
    public void initialize(final InitializerCallback callback) {
        if (application.getFeatureManager().isPushNotificationEnabled()) {
            FirebaseAppInitCallback firebaseAppInitCallback = new FirebaseAppInitCallback(application.getMetricsFactory());
            firebaseAppInitManager.initializeAsync(firebaseAppInitCallback);
            LOGGER.debug("Initialized Firebase app");
        }
        // Reached on both branches, so the caller is told of success whether push is disabled or
        // Firebase setup has only just been started.
        callback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        return true;
    }

}

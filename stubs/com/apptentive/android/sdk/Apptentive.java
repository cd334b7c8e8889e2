package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Apptentive SDK's {@code Apptentive} (the SDK is not served): events and the
 * start and stop of screens go to the log; no interaction (survey, rating prompt) is ever shown.
 */
public class Apptentive {

    private static final Logger LOGGER = LoggerFactory.getLogger(Apptentive.class);

    private Apptentive() {
    }

    /**
     * Logs the event; returns whether an interaction was shown for it, which never happens here.
     */
    public static boolean engage(Context context, String event) {
        LOGGER.info("Apptentive event: {}", event);
        return false;
    }

    public static void onStart(Activity activity) {
        LOGGER.debug("Apptentive session: {} started", activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        LOGGER.debug("Apptentive session: {} stopped", activity.getClass().getSimpleName());
    }
}

package com.apptentive.android.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Apptentive SDK's {@code Log} (the SDK is not served): its messages go to the
 * log through slf4j.
 */
public final class Log {

    private static final Logger LOGGER = LoggerFactory.getLogger(Log.class);

    private Log() {
    }

    /** Logs an error of the given tag. */
    public static void e(String tag, String message) {
        LOGGER.error("{}: {}", tag, message);
    }
}

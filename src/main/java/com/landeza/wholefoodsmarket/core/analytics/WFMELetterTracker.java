/*
 * Logs the e-letter actions it is given at info level. It has static calls only and cannot be
 * instantiated.
 */
package com.landeza.wholefoodsmarket.core.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the user actions the e-letter (newsletter) campaigns follow: each action is logged.
 */
public final class WFMELetterTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMELetterTracker.class);

    private WFMELetterTracker() {
    }

    public static void pushLeTAction(String action) {
        // The SLF4J placeholder formats the action only when info logging is on; a null action is
        // logged as "null".
        LOGGER.info("E-letter action: {}", action);
    }
}

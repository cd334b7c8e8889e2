package com.landeza.wholefoodsmarket.core.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the user actions the e-letter (newsletter) campaigns follow: each action is logged and
 * kept, in order, for the session.
 */
public final class WFMELetterTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger(WFMELetterTracker.class);

    private static final List<String> ACTIONS = Collections.synchronizedList(new ArrayList<String>());

    private WFMELetterTracker() {
    }

    public static void pushLeTAction(String action) {
        ACTIONS.add(action);
        LOGGER.info("E-letter action: {}", action);
    }

    /** The actions tracked so far, oldest first. */
    public static List<String> getActions() {
        synchronized (ACTIONS) {
            return new ArrayList<>(ACTIONS);
        }
    }
}

package com.newrelic.agent.android.background;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the New Relic agent's {@code ApplicationStateMonitor} (the agent is not served):
 * counts the started screens and logs when the app goes to the background (none left started)
 * or comes back to the foreground. Nothing is reported anywhere.
 */
public class ApplicationStateMonitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationStateMonitor.class);

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private int startedCount;

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        startedCount++;
        if (startedCount == 1) {
            // Only logged here; the agent's monitor also tells its registered listeners that the
            // app came to the foreground.
            LOGGER.debug("Application in the foreground");
        }
    }

    public synchronized void activityStopped() {
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                // Only logged here; the agent's monitor also tells its registered listeners that
                // the app went to the background.
                LOGGER.debug("Application in the background");
            }
        }
    }
}

package com.newrelic.agent.android;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the New Relic agent's {@code NewRelic} (the agent is not served): starting the
 * agent logs the start; nothing is measured or reported.
 */
public final class NewRelic {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewRelic.class);

    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    /** The agent for the application with this token. */
    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    /** Starts the agent for the application of this context. */
    public void start(Context context) {
        // The call only logs, unlike the New Relic agent, whose start begins measuring the app and
        // sending its data to New Relic.
        LOGGER.info("New Relic agent started for {} (token of {} characters); nothing is reported",
                context.getPackageName(), applicationToken == null ? 0 : applicationToken.length());
    }
}

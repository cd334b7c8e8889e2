/*
 * Does no logging work of its own. It checks the configuration, pairs the event with the metadata
 * of that moment, and hands the pair to whatever logger the configured factory gives. The
 * configuration is read again on every call, so a changed factory or metadata applies from the
 * next event on.
 */
package com.amazon.mls.api.internal;

import com.amazon.mls.api.events.Event;
import com.amazon.mls.api.loggers.Logger;
import com.amazon.mls.config.ConfigurationApi;
import com.amazon.mls.config.loggers.InternalEvent;

/**
 * Bridges the public {@link Logger} to the configured loggers: each event gets a snapshot of the
 * current metadata and goes to the logger of the configured
 * {@link com.amazon.mls.config.loggers.LoggerFactory}.
 */
public class LoggerBridge implements Logger {

    private final ConfigurationApi configurationApi;

    /**
     * @param configurationApi the configuration that gives the metadata and the logger factory
     */
    public LoggerBridge(ConfigurationApi configurationApi) {
        this.configurationApi = configurationApi;
    }

    /**
     * Logs the event with the metadata tracked now.
     *
     * @param event the event to log
     * @throws IllegalStateException if MLS isn't configured yet; {@link BufferedLogger} then keeps
     * the event for a later flush
     */
    @Override
    public void log(Event event) {
        if (!configurationApi.isConfigured()) {
            throw new IllegalStateException("MLS isn't configured yet: call ConfigurationApi.GlobalInstanceBuilder.buildOnce() first.");
        }

        // The metadata is captured here at log time, on the caller's thread, not later when the
        // logger writes the event.
        final InternalEvent internalEvent = new EventWithMetadata(event, configurationApi.getEventMetadata());
        configurationApi.getLoggerFactory().getLogger().log(internalEvent);
    }
}

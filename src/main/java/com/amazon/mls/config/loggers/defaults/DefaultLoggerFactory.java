/*
 * One stateless logger, shared by every getLogger call, adapts each internal event to the Nexus
 * logger by wrapping it.
 */
package com.amazon.mls.config.loggers.defaults;

import com.amazon.mls.config.loggers.InternalEvent;
import com.amazon.mls.config.loggers.LoggerFactory;
import com.amazon.mls.nexus.internal.NexusLoggerFactory;

/**
 * The {@link LoggerFactory} used unless the application sets its own: events go to Nexus, each
 * wrapped in a {@link TransportedEvent}.
 */
public class DefaultLoggerFactory implements LoggerFactory {

    private final InternalLogger logger = new NexusTransportLogger();

    @Override
    public InternalLogger getLogger() {
        return logger;
    }

    /**
     * Forwards each event to the Nexus logger, which writes it to disk and uploads it.
     */
    private static class NexusTransportLogger implements InternalLogger {

        @Override
        public void log(final InternalEvent event) {
            // The Nexus logger is looked up for each event rather than held, so this uses whatever
            // NexusLoggerFactory returns at that time.
            NexusLoggerFactory.getNexusLogger().log(new TransportedEvent(event));
        }
    }
}

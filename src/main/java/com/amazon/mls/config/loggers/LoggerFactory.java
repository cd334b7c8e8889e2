package com.amazon.mls.config.loggers;

/**
 * Gives the logger that takes the events logged through the MLS API, see
 * {@link com.amazon.mls.config.ConfigurationApi.GlobalInstanceBuilder#withCustomLoggerFactory(LoggerFactory)}.
 */
public interface LoggerFactory {

    /**
     * @return the logger for the events, with their metadata
     */
    InternalLogger getLogger();

    /**
     * A logger of events with their metadata snapshot.
     */
    interface InternalLogger {

        /**
         * @param event the event to log
         */
        void log(InternalEvent event);
    }
}

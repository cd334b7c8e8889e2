package com.amazon.mls.api.loggers;

import com.amazon.mls.api.events.Event;

/**
 * Logs the events of the application, see {@link com.amazon.mls.api.LoggingApi#getLogger()}.
 */
public interface Logger {

    /**
     * @param event the event to log
     */
    void log(Event event);
}

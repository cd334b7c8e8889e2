package com.amazon.mls.sushi.tasks;

import com.amazon.mls.core.Event;

/**
 * Writes events to disk until they are uploaded.
 */
public interface Writer {

    /**
     * @param event the event to write
     */
    void write(Event event);
}

package com.amazon.mls.api.events.strategies;

import java.io.OutputStream;

/**
 * Serializes an event.
 */
public interface EventSerializer {

    /**
     * @param out the output stream to serialize to
     * @throws com.amazon.mls.config.exceptions.SkipException if writing to the stream fails
     */
    void serialize(OutputStream out);

    /**
     * @return the serialized event
     */
    String serialize();
}

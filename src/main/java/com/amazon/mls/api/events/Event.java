package com.amazon.mls.api.events;

import com.amazon.mls.api.events.strategies.EventMetadataAppender;
import com.amazon.mls.api.events.strategies.EventSerializer;
import com.amazon.mls.api.events.strategies.EventValidator;

/**
 * An event logged by the application through {@link com.amazon.mls.api.loggers.Logger}. Besides
 * its schema and producer, it gives the strategies that append metadata to it, validate it and
 * serialize it.
 */
public interface Event {

    /**
     * @return the id of the schema the event follows
     */
    String getSchemaId();

    /**
     * @return the id of the producer of the event
     */
    String getProducerId();

    /**
     * @return the strategy that appends a metadata snapshot to this event
     */
    EventMetadataAppender getMetadataAppender();

    /**
     * @return the strategy that checks this event before it is serialized
     */
    EventValidator getValidator();

    /**
     * @return the strategy that serializes this event
     */
    EventSerializer getSerializer();
}

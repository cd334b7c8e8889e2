/*
 * Takes both ids from the constructor and binds each Event strategy to this event, so a subclass
 * only supplies getJsonContent. Each strategy getter builds a new strategy object on every call,
 * so no appender, validator or serializer is cached or shared between callers.
 */
package com.amazon.mls.api.events.json;

import com.amazon.mls.api.events.Event;
import com.amazon.mls.api.events.strategies.EventMetadataAppender;
import com.amazon.mls.api.events.strategies.EventSerializer;
import com.amazon.mls.api.events.strategies.EventValidator;

import org.json.JSONObject;

/**
 * Base of the events whose content is a {@link JSONObject}: metadata is appended to that object,
 * which is validated and serialized as JSON.
 *
 * @see Event
 */
public abstract class BaseJsonEvent implements Event {

    /**
     * Both ids are fixed at construction, and a subclass can't change them.
     */
    private final String schemaId;
    private final String producerId;

    /**
     * @param schemaId the schema Id
     * @param producerId the producerId of the producer
     */
    protected BaseJsonEvent(String schemaId, String producerId) {
        this.schemaId = schemaId;
        this.producerId = producerId;
    }

    @Override
    public String getSchemaId() {
        return schemaId;
    }

    @Override
    public String getProducerId() {
        return producerId;
    }

    /**
     * Gets the json content of the event, to which metadata is appended in place.
     *
     * @return the {@link JSONObject} representation of the event
     */
    public abstract JSONObject getJsonContent();

    @Override
    public EventMetadataAppender getMetadataAppender() {
        return new JsonMetadataAppender(this);
    }

    @Override
    public EventValidator getValidator() {
        return new JsonEventValidator(this);
    }

    @Override
    public EventSerializer getSerializer() {
        return new JsonSerializer(this);
    }
}

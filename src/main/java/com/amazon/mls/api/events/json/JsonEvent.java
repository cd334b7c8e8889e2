package com.amazon.mls.api.events.json;

import com.amazon.mls.core.util.Objects;

import org.json.JSONObject;

/**
 * The JsonEvent class creates an {@link Event} from an internal {@link JSONObject} that is represented by {@link #jsonContent}.
 * The {@link #schemaId} and {@link #producerId} is taken from strings passed in as arguments.
 *
 * @see Event
 */
public class JsonEvent extends BaseJsonEvent {

    private final JSONObject jsonContent;

    /**
     * Instantiates a new json event.
     *
     * @param schemaId the schema Id
     * @param producerId the producerId of the producer
     * @param jsonContent the internal Json representation of the event
     */
    public JsonEvent(String schemaId, String producerId, JSONObject jsonContent) {
        super(schemaId, producerId);

        // The null check runs after the super call, because Java requires super first; the error
        // still fails construction before the object can be used.
        if (jsonContent == null) {
            throw new IllegalArgumentException("Can't create JsonEvent with null jsonContent!");
        }

        this.jsonContent = jsonContent;
    }

    @Override
    public String toString() {
        return jsonContent.toString();
    }

    /**
     * Gets the json content of the internal representation of the JSON.
     *
     * @return the {@link JSONObject} representation of the json content field
     */
    @Override
    public JSONObject getJsonContent() {
        return jsonContent;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final JsonEvent jsonEvent = (JsonEvent) o;
        // Equality compares schemaId, producerId and the JSON content. Two events holding
        // different JSONObject instances with the same keys are equal only if JSONObject.equals
        // says so.
        return Objects.equals(getSchemaId(), jsonEvent.getSchemaId()) &&
                Objects.equals(getProducerId(), jsonEvent.getProducerId()) &&
                Objects.equals(jsonContent, jsonEvent.getJsonContent());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal events land in the same
        // bucket.
        return Objects.hash(getSchemaId(), getProducerId(), jsonContent);
    }
}

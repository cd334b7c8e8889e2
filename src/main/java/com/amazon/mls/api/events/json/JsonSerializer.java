package com.amazon.mls.api.events.json;

import com.amazon.mls.api.events.strategies.EventSerializer;
import com.amazon.mls.config.exceptions.SkipException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The JsonSerializer class serializes a json event to an output stream.
 *
 * @see EventSerializer
 */
public class JsonSerializer implements EventSerializer {

    private final BaseJsonEvent jsonEvent;

    /**
     * Constructs a new JsonSerializer.
     *
     * @param jsonEvent the event to be serialized
     */
    public JsonSerializer(BaseJsonEvent jsonEvent) {
        this.jsonEvent = jsonEvent;
    }

    /**
     * Serializes a json event to an output stream.
     *
     * @param out the output stream to serialize to
     */
    @Override
    public void serialize(OutputStream out) {
        // The content string is built before the try block, so a failure while reading the JSON
        // content is not turned into a SkipException.
        final String serializedEvent = jsonEvent.getJsonContent().toString();

        try {
            // Bytes are always written as UTF-8, whatever the platform default encoding. An
            // IOException is logged and rethrown as SkipException carrying the schemaId and
            // producerId.
            out.write(serializedEvent.getBytes("UTF-8"));
        } catch (IOException ioe) {
            final String message = String.format(Locale.US,
                    "Failed to serialize event with schemaId=%s and producerId=%s.",
                    jsonEvent.getSchemaId(), jsonEvent.getProducerId());
            LogcatProxy.log(LogLevel.ERROR, message);
            throw new SkipException(message, ioe);
        }
    }

    @Override
    public String serialize() {
        // Returns the same text that serialize(OutputStream) writes, without encoding it to bytes.
        return jsonEvent.getJsonContent().toString();
    }

}

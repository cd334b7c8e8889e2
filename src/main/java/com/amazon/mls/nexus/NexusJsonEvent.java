/*
 * Wraps a caller-built JSON object as a Nexus event. The constructor reads schemaId and producerId
 * once. serialize fills in a missing timestamp or messageId, checks that all four required fields
 * are non-null and that the timestamp parses, then returns the JSON text. serialize changes the
 * wrapped object in place, so any added defaults stay on it for later calls.
 */
package com.amazon.mls.nexus;

import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to represent a Nexus Event object that has already been turned into JSON.
 */
public class NexusJsonEvent extends NexusEvent {
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_PRODUCER_ID = "producerId";
    private static final String KEY_SCHEMA_ID = "schemaId";
    private static final String[] REQUIRED_FIELDS = { KEY_TIMESTAMP, KEY_MESSAGE_ID, KEY_PRODUCER_ID, KEY_SCHEMA_ID };

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern gives
     * millisecond precision and a numeric zone offset such as +0000, and both formatting and
     * validation use it.
     */
    private static final ThreadLocal<SimpleDateFormat> NEXUS_TIMESTAMP_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
    };

    private final JSONObject jsonEvent;

    private final String producerId;
    private final String schemaId;

    /**
     * @param jsonEvent JSON Object to represent the event.
     */
    public NexusJsonEvent(final JSONObject jsonEvent) {
        this.jsonEvent = jsonEvent;
        // The ids are read only here, so later edits to schemaId or producerId in the JSON are not
        // seen by the getters. A missing key, or a value that getString cannot read, leaves the
        // field null.
        this.schemaId = initSchemaId();
        this.producerId = initProducerId();
    }

    @Override
    public String getProducerId() throws SerializeException {
        // A null id means the key was absent or unreadable when the event was built.
        if (producerId == null) {
            throw new SerializeException("Nexus Event is malformed");
        } else {
            return producerId;
        }
    }

    @Override
    public String getSchemaId() throws SerializeException {
        if (schemaId == null) {
            throw new SerializeException("Nexus Event is malformed");
        } else {
            return schemaId;
        }
    }

    @Override
    public String serialize() throws SerializeException {
        // Populating must come before validating; otherwise a JSON without a timestamp or
        // messageId would always fail validation.
        populateRequiredFields(jsonEvent);
        validateRequiredFields(jsonEvent);
        return jsonEvent.toString();
    }

    private void populateRequiredFields(final JSONObject jsonObject) {
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so an explicit
            // null is also replaced.
            if (jsonObject.isNull(KEY_TIMESTAMP)) {
                jsonObject.put(KEY_TIMESTAMP, NEXUS_TIMESTAMP_FORMAT.get().format(new Date()));
            }
            if (jsonObject.isNull(KEY_MESSAGE_ID)) {
                jsonObject.put(KEY_MESSAGE_ID, UUID.randomUUID().toString());
            }
        } catch (JSONException e) {
            // A failed put is only counted and logged here. validateRequiredFields then rejects
            // the event, because the field is still null.
            InternalMetrics.logCounter("nexus_event_failed_to_set_default_value_for_field_w", 1L);
            LogcatProxy.log(LogLevel.ERROR, "Exception populating timestamp or message id to Nexus event",
                    e);
        }
    }

    private void validateRequiredFields(final JSONObject jsonObject) throws SerializeException {
        for (String field : REQUIRED_FIELDS) {
            if (jsonObject.isNull(field)) {
                InternalMetrics.logCounter(
                        String.format(Locale.US, "nexus_event_missing_field_%s__w", field), 1L);
                throw new SerializeException("Field \"" + field
                        + "\" is missing from NexusJsonEvent or is null.");
            }
        }
        // Declared outside the try so that the ParseException message can include the bad value.
        String timestampString = null;
        try {
            timestampString = jsonObject.getString(KEY_TIMESTAMP);
            // The parsed date is discarded; this call only rejects a timestamp that does not match
            // the pattern.
            NEXUS_TIMESTAMP_FORMAT.get().parse(timestampString);
        } catch (JSONException e) {
            throw new SerializeException("Exception getting timestamp from NexusJsonEvent", e);
        } catch (ParseException e) {
            throw new SerializeException("Badly formatted timestamp: " + timestampString, e);
        }
    }

    private String initSchemaId() {
        try {
            return jsonEvent.getString(KEY_SCHEMA_ID);
        } catch (JSONException e) {
            return null;
        }
    }

    private String initProducerId() {
        try {
            return jsonEvent.getString(KEY_PRODUCER_ID);
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Fills in the event's own JSON in place: first any missing root identity fields (messageId,
 * schemaId, producerId, timestamp), then the snapshot's metadata merged into a nested "appContext"
 * object. appendMetadata is the only entry point and it calls the two helpers in that order. Any
 * JSONException from either helper is logged and rethrown as a SkipException.
 */
package com.amazon.mls.api.events.json;

import com.amazon.mls.api.events.strategies.EventMetadataAppender;
import com.amazon.mls.config.exceptions.SkipException;
import com.amazon.mls.config.metadata.CommonMetadataKeys;
import com.amazon.mls.config.metadata.EventMetadataSnapshot;
import com.amazon.mls.config.metadata.TimestampHelper;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JsonMetadataAppender class appends metadata to an event.
 *
 * @see EventMetadataAppender
 */
public class JsonMetadataAppender implements EventMetadataAppender {
  private static final String METADATA_KEY = "appContext";
  private final BaseJsonEvent jsonEvent;

  /**
   * Constructs a new JsonMetadataAppender.
   *
   * @param jsonEvent the event to which the appender will append metadata
   */
  public JsonMetadataAppender(BaseJsonEvent jsonEvent) {
    this.jsonEvent = jsonEvent;
  }

  /**
   * Appends metadata to the wrapped json event.
   *
   * @param metadataSnapshot metadata attributed to the event
   */
  @Override
  public void appendMetadata(EventMetadataSnapshot metadataSnapshot) {
    // A null or empty snapshot returns before anything is written, so in that case the root fields
    // are not added either.
    if (metadataSnapshot == null || metadataSnapshot.getMetadata().isEmpty()) {
      return;
    }

    // The returned object is changed directly. For PmetEvent this is the cached object, so the
    // additions stay on the event.
    final JSONObject jsonContent = jsonEvent.getJsonContent();

    try {
      addRootFields(jsonContent);
      addEventMetadata(jsonContent, metadataSnapshot.getMetadata());
    } catch (JSONException je) {
      final String message = String.format(Locale.US,
              "Failed to append csa metadata to event with schemaId=%s and producerId=%s.",
              jsonEvent.getSchemaId(), jsonEvent.getProducerId());
      LogcatProxy.log(LogLevel.ERROR, message);
      throw new SkipException(message, je);
    }
  }

  /**
   * Each key is written only when absent, so values the caller already set win. For example, an
   * event carrying its own messageId keeps it instead of getting a random UUID.
   */
  private void addRootFields(final JSONObject json) throws JSONException {
    if (!json.has(CommonMetadataKeys.MessageId.getKeyValue())) {
      json.put(CommonMetadataKeys.MessageId.getKeyValue(), UUID.randomUUID().toString());
    }

    if (!json.has(CommonMetadataKeys.SchemaId.getKeyValue())) {
      json.put(CommonMetadataKeys.SchemaId.getKeyValue(), jsonEvent.getSchemaId());
    }

    if (!json.has(CommonMetadataKeys.ProducerId.getKeyValue())) {

      json.put(CommonMetadataKeys.ProducerId.getKeyValue(), jsonEvent.getProducerId());
    }

    if (!json.has(CommonMetadataKeys.Timestamp.getKeyValue())) {
      json.put(CommonMetadataKeys.Timestamp.getKeyValue(), TimestampHelper.getCurrentUtcTime());
    }
  }

  private void addEventMetadata(final JSONObject json, final Map<String, String> metadata)
          throws JSONException {
    final JSONObject metadataJson;

    // getJSONObject throws JSONException when "appContext" exists but is not a JSON object, and
    // appendMetadata turns that into a SkipException.
    if (json.has(METADATA_KEY)) {
      metadataJson = json.getJSONObject(METADATA_KEY);
    } else {
      metadataJson = new JSONObject();
    }

    final Iterator<Map.Entry<String, String>> items = metadata.entrySet().iterator();
    while (items.hasNext()) {
      final Map.Entry<String, String> item = items.next();
      final String key = item.getKey();

      // Keys already in appContext are kept and the snapshot only fills gaps. For example,
      // {"os":"x"} merged with {os:y, app:z} becomes {"os":"x","app":"z"}.
      if (!metadataJson.has(key)) {
        // putOpt skips entries whose value is null, so null metadata values never appear in the
        // output.
        metadataJson.putOpt(key, item.getValue());
      }
    }

    // The put is needed when a new appContext object was created; when the existing one was
    // reused, it just replaces the value with the same object.
    json.put(METADATA_KEY, metadataJson);
  }
}

package com.amazon.mls.api.events.json;

import com.amazon.mls.api.events.strategies.EventValidator;
import com.amazon.mls.config.metadata.CommonMetadataKeys;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JsonEventValidator class checks whether an Json event is valid by checking its json content.
 *
 * @see EventValidator
 */
public class JsonEventValidator implements EventValidator {
  private final BaseJsonEvent jsonEvent;

  /**
   * Constructs a new JsonEventValidator attached to a {@link BaseJsonEvent}.
   *
   * @param jsonEvent the json event the validator will operate on
   */
  public JsonEventValidator(BaseJsonEvent jsonEvent) {
    this.jsonEvent = jsonEvent;
  }

  @Override
  public boolean isValid() {
    boolean isValid = false;

    try {
      // A required key that is absent makes getString throw JSONException, which leaves isValid
      // false.
      isValid = isContentValid(jsonEvent.getJsonContent());
    } catch (JSONException e) {
      // Swallow the exception; a missing key makes the event invalid.
    }

    return isValid;
  }

  private boolean isContentValid(final JSONObject jsonContent) throws JSONException {
    // The checks run in a fixed order and stop at the first failure, so only one error is logged
    // per rejected event. A key that is present but holds an empty string also fails.
    if (Strings.isNullOrEmpty(jsonContent.getString(CommonMetadataKeys.ProducerId.getKeyValue()))) {
      LogcatProxy.log(LogLevel.ERROR, "The producerId is missing for the event. Discarding it!");
      return false;
    }

    if (Strings.isNullOrEmpty(jsonContent.getString(CommonMetadataKeys.SchemaId.getKeyValue()))) {
      LogcatProxy.log(LogLevel.ERROR, "The schemaId is missing for the event. Discarding it!");
      return false;
    }

    if (Strings.isNullOrEmpty(jsonContent.getString(CommonMetadataKeys.Timestamp.getKeyValue()))) {
      LogcatProxy.log(LogLevel.ERROR, "The timestamp is missing for the event. Discarding it!");
      return false;
    }

    if (Strings.isNullOrEmpty(jsonContent.getString(CommonMetadataKeys.MessageId.getKeyValue()))) {
      LogcatProxy.log(LogLevel.ERROR, "The messageId is missing for the event. Discarding it!");
      return false;
    }

    return true;
  }
}

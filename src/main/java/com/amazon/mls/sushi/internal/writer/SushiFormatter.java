/*
 * Builds the JSON text of an event file and reads it back. Each record is wrapped as a "data"
 * object, and records are joined by commas between the prefix and the suffix; parseSushiEntries
 * then extracts the "events" array. The size and count limits are only reported here.
 */
package com.amazon.mls.sushi.internal.writer;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SushiFormatter {
    private static final String SUSHI_EVENT_FORMAT = "{\"data\":%s}";
    private static final String SUSHI_EVENT_FILE_PREFIX_FORMAT = "{\"%s\":[";
    private static final String SUSHI_EVENT_FILE_SUFFIX = "]}";
    private static final String SUSHI_EVENT_ARRAY_KEY = "events";
    private static final String EVENT_DELIMITER = ",";

    private static final int SUSHI_MAX_RECORDS_COUNT = 500;
    private static final int SUSHI_FILE_SIZE_LIMIT = 1024 * 1024;

    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * The record is inserted verbatim, not quoted, so it must already be valid JSON: {"x":1}
     * becomes {"data":{"x":1}}.
     */
    public String formatRecord(String record) {
        return String.format(SUSHI_EVENT_FORMAT, record);
    }

    public String getFilePrefix() {
        // Yields {"events":[ so that two formatted records give
        // {"events":[{"data":a},{"data":b}]}.
        return String.format(SUSHI_EVENT_FILE_PREFIX_FORMAT, SUSHI_EVENT_ARRAY_KEY);
    }

    public Charset getCharset() {
        return CHARSET;
    }

    public JSONArray parseSushiEntries(String fileContents) throws JSONException{
        JSONObject sushiContent = new JSONObject(fileContents);
        return sushiContent.getJSONArray(SUSHI_EVENT_ARRAY_KEY);
    }

    public String getFileSuffix() {
        return SUSHI_EVENT_FILE_SUFFIX;
    }

    public long getMaxFileSizeBytes() {
        return SUSHI_FILE_SIZE_LIMIT;
    }

    public int getMaxRecordCount() {
        return SUSHI_MAX_RECORDS_COUNT;
    }

    public String getRecordDelimiter() {
        return EVENT_DELIMITER;
    }

}

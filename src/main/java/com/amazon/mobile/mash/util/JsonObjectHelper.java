package com.amazon.mobile.mash.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads optional values out of a JSON object: a missing or null field gives null.
 */
public class JsonObjectHelper {
    private final JSONObject mObject;

    public JsonObjectHelper(final JSONObject object) {
        mObject = object;
    }

    public String getString(final String name) {
        return mObject.isNull(name) ? null : mObject.optString(name);
    }

    /**
     * @throws JSONException if the field is present but is not an array
     */
    public String[] getStringArray(final String name) throws JSONException {
        return mObject.isNull(name) ? null : JsonArrayHelper.toStringArray(mObject.getJSONArray(name));
    }
}

package com.amazon.mobile.mash.util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads optional values out of a JSON array: a missing or null entry gives null.
 */
public class JsonArrayHelper {
    private final JSONArray mArray;

    public JsonArrayHelper(final JSONArray array) {
        mArray = array;
    }

    public String getString(final int index) {
        return mArray.isNull(index) ? null : mArray.optString(index);
    }

    /**
     * @throws JSONException if the entry is present but is not an array
     */
    public String[] getStringArray(final int index) throws JSONException {
        return mArray.isNull(index) ? null : toStringArray(mArray.getJSONArray(index));
    }

    static String[] toStringArray(final JSONArray array) {
        final String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }
}

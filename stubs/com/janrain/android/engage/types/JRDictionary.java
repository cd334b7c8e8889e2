package com.janrain.android.engage.types;

import java.util.HashMap;

/**
 * Stand-in for Janrain Engage's {@code JRDictionary} (the Janrain sign-in SDK is not served): the
 * data of a social sign-in, values by key, nested dictionaries included.
 */
public class JRDictionary extends HashMap<String, Object> {

    public JRDictionary getAsDictionary(String key) {
        Object value = get(key);
        return value instanceof JRDictionary ? (JRDictionary) value : null;
    }

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}

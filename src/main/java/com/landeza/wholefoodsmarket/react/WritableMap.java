/*
 * Each put method stores its value under the key by HashMap rules, replacing any earlier value for
 * that key; ints and doubles are kept boxed as Integer and Double.
 */
package com.landeza.wholefoodsmarket.react;

import java.util.HashMap;

/**
 * Simple map-backed stand-in for a writable argument map.
 */
@SuppressWarnings("WeakerAccess")
public class WritableMap extends HashMap<String,Object> {
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * Stores a null value, so containsKey reports the key while get returns null.
     */
    public void putNull(String key) {
        put(key, null);
    }

    public void putMap(String key, WritableMap value) {
        put(key, value);
    }
}

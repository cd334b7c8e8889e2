package com.amazon.identity.mobi.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's JSON helper (the SDK is not served).
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * @return the object's fields as JSON, or null if it cannot be serialized
     */
    @CheckForNull
    public static String serializeObjectToJson(Object object) {
        try {
            return new Gson().toJson(object);
        } catch (JsonParseException | IllegalArgumentException e) {
            return null;
        }
    }
}

package com.janrain.android.utils;

import java.util.Map;

/**
 * Stand-in for a Janrain utility (the Janrain sign-in SDK is not served): a map written as
 * {@code key: value} lines, used for the invalid fields of a form.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    public static String mapToString(Map<?, ?> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return text.toString();
    }
}

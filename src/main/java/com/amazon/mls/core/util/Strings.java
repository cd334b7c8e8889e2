package com.amazon.mls.core.util;

public class Strings {
    /**
     * UTF-8 charset.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Check if a string is null or empty string.
     * @param string to check
     * @return true if string is null or length zero, false otherwise
     */
    public static boolean isNullOrEmpty(final String string) {
        // Whitespace counts as content: " " returns false.
        return string == null || string.length() == 0;
    }
}

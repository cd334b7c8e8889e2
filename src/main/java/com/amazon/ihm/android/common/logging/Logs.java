/*
 * Cuts a string to its first 23 characters for use as a log tag; shorter strings pass through
 * unchanged.
 */
package com.amazon.ihm.android.common.logging;

/**
 * Helper class for making logging easier.
 */
public class Logs {

    private Logs() {
    }

    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        return str.substring(0, Math.min(str.length(), MAX_LOG_TAG_LENGTH));
    }
}

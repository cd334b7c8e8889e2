/*
 * Cuts a string to its first 23 characters, Android's log tag limit, leaving shorter strings
 * unchanged.
 */
package org.slf4j.impl;

public class Logs {
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        return str.substring(0, Math.min(str.length(), MAX_LOG_TAG_LENGTH));
    }

    private Logs() {}
}

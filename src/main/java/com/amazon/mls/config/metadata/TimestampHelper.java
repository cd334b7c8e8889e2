/*
 * Static helper with no instances.
 */
package com.amazon.mls.config.metadata;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps of events, in ISO 8601 with milliseconds, in UTC.
 */
public final class TimestampHelper {

    /**
     * The Z is a literal, and it is correct only because the formatter's zone is set to UTC below;
     * Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private TimestampHelper() {
    }

    /**
     * @return the current time, e.g. 2024-05-01T12:30:00.000Z
     */
    public static String getCurrentUtcTime() {
        // A new formatter per call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

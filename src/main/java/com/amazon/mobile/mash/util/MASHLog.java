package com.amazon.mobile.mash.util;

import android.util.Log;

/**
 * MASH logging: messages below the level set by {@link #setLogLevel(int)} are dropped.
 */
public final class MASHLog {
    private static volatile int sLogLevel = Log.ERROR;

    private MASHLog() {
    }

    /**
     * @param logLevel the lowest level logged, one of the {@link Log} priorities
     */
    public static void setLogLevel(final int logLevel) {
        sLogLevel = logLevel;
    }

    public static void v(final String tag, final String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void v(final String tag, final String message, final Throwable error) {
        log(Log.VERBOSE, tag, message, error);
    }

    public static void d(final String tag, final String message, final Throwable error) {
        log(Log.DEBUG, tag, message, error);
    }

    public static void w(final String tag, final String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void e(final String tag, final String message) {
        log(Log.ERROR, tag, message, null);
    }

    private static void log(final int priority, final String tag, final String message,
            final Throwable error) {
        if (priority >= sLogLevel) {
            Log.println(priority, tag, error == null ? message
                    : message + '\n' + Log.getStackTraceString(error));
        }
    }
}

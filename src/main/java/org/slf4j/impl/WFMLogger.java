/*
 * Adapts SLF4J logging to android.util.Log, mapping trace, debug, info, warn and error to Log.v,
 * Log.d, Log.i, Log.w and Log.e under one fixed tag. Every level check returns true, so the early
 * returns in the logging methods never fire. MessageFormatter expands the {} placeholders. In the
 * two-argument and array forms, a trailing Throwable that no placeholder consumes is split out and
 * passed to Log as the throwable. Marker variants come from MarkerIgnoringBase, which drops the
 * marker and calls these methods.
 */
package org.slf4j.impl;

import android.util.Log;

import com.google.common.base.Preconditions;

import javax.annotation.CheckForNull;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

public class WFMLogger extends MarkerIgnoringBase {
    /**
     * Tag for every Log call; WFMLoggerFactory supplies it already cut to 23 characters.
     */
    private final String name;

    /**
     * Package-private, so instances are created by WFMLoggerFactory; a null name makes
     * checkNotNull throw NullPointerException.
     */
    WFMLogger(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public boolean isTraceEnabled() {
        return true;
    }

    public void trace(String message) {
        if (!isTraceEnabled()) {
            return;
        }
        Log.v(name, message);
    }

    public void trace(String format, Object arg) {
        if (!isTraceEnabled()) {
            return;
        }
        // The single-argument form passes only the formatted text, so a Throwable given as arg is
        // not handed to Log as a throwable.
        Log.v(name, format(format, arg, null));
    }

    public void trace(String format, Object arg1, Object arg2) {
        if (!isTraceEnabled()) {
            return;
        }
        // Example: trace("Loaded {}", 3, e) logs "Loaded 3" with e's stack trace; without a
        // trailing Throwable the third argument is null.
        Log.v(name, format(format, arg1, arg2), formatThrowable(format, arg1, arg2));
    }

    public void trace(String message, Object[] argArray) {
        if (!isTraceEnabled()) {
            return;
        }
        // In the array form, MessageFormatter treats only the last element as a possible
        // Throwable.
        Log.v(name, format(message, argArray), formatThrowable(message, argArray));
    }

    public void trace(String message, Throwable throwable) {
        if (!isTraceEnabled()) {
            return;
        }
        Log.v(name, message, throwable);
    }

    public boolean isDebugEnabled() {
        return true;
    }

    public void debug(String message) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(name, message);
    }

    public void debug(String format, Object arg) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(name, format(format, arg, null));
    }

    public void debug(String format, Object arg1, Object arg2) {
        if (!isDebugEnabled()) {
            return;
        }
        // Same two-pass formatting as the trace overloads, sent at debug level.
        Log.d(name, format(format, arg1, arg2), formatThrowable(format, arg1, arg2));
    }

    public void debug(String message, Object[] argArray) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(name, format(message, argArray), formatThrowable(message, argArray));
    }

    public void debug(String message, Throwable throwable) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d(name, message, throwable);
    }

    public boolean isInfoEnabled() {
        return true;
    }

    public void info(String message) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(name, message);
    }

    public void info(String format, Object arg) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(name, format(format, arg, null));
    }

    public void info(String format, Object arg1, Object arg2) {
        if (!isInfoEnabled()) {
            return;
        }
        // Same two-pass formatting as the trace overloads, sent at info level.
        Log.i(name, format(format, arg1, arg2), formatThrowable(format, arg1, arg2));
    }

    public void info(String message, Object[] argArray) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(name, format(message, argArray), formatThrowable(message, argArray));
    }

    public void info(String message, Throwable throwable) {
        if (!isInfoEnabled()) {
            return;
        }
        Log.i(name, message, throwable);
    }

    public boolean isWarnEnabled() {
        return true;
    }

    public void warn(String message) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(name, message);
    }

    public void warn(String format, Object arg) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(name, format(format, arg, null));
    }

    public void warn(String format, Object arg1, Object arg2) {
        if (!isWarnEnabled()) {
            return;
        }
        // Same two-pass formatting as the trace overloads, sent at warn level.
        Log.w(name, format(format, arg1, arg2), formatThrowable(format, arg1, arg2));
    }

    public void warn(String message, Object[] argArray) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(name, format(message, argArray), formatThrowable(message, argArray));
    }

    public void warn(String message, Throwable throwable) {
        if (!isWarnEnabled()) {
            return;
        }
        Log.w(name, message, throwable);
    }

    /**
     * Like the other level checks, this is fixed at true, so error calls always reach Log.e.
     */
    public boolean isErrorEnabled() {
        return true;
    }

    public void error(String message) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(name, message);
    }

    public void error(String format, Object arg) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(name, format(format, arg, null));
    }

    public void error(String format, Object arg1, Object arg2) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(name, format(format, arg1, arg2), formatThrowable(format, arg1, arg2));
    }

    public void error(String message, Object[] argArray) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(name, format(message, argArray), formatThrowable(message, argArray));
    }

    public void error(String message, Throwable throwable) {
        if (!isErrorEnabled()) {
            return;
        }
        Log.e(name, message, throwable);
    }

    /**
     * arg2 is null for the single-argument overloads, leaving MessageFormatter no trailing value
     * to treat as a Throwable.
     */
    private static String format(String message, Object arg1, @CheckForNull Object arg2) {
        FormattingTuple ft = MessageFormatter.format(message, arg1, arg2);
        return ft.getMessage();
    }

    /**
     * Returns the throwable MessageFormatter takes from a trailing argument, or null if none.
     */
    @CheckForNull
    private static Throwable formatThrowable(String message, Object arg1, @CheckForNull Object arg2) {
        // Runs MessageFormatter again on the same inputs, so each formatted call with a throwable
        // slot formats the message twice.
        return MessageFormatter.format(message, arg1, arg2).getThrowable();
    }

    private static String format(String message, Object[] argArray) {
        // Placeholders beyond the array's length stay as literal {} in the result.
        FormattingTuple ft = MessageFormatter.arrayFormat(message, argArray);
        return ft.getMessage();
    }

    /**
     * Returns the throwable MessageFormatter takes from the last array element, or null if none.
     */
    @CheckForNull
    private static Throwable formatThrowable(String message, Object[] argArray) {
        // Formats the array a second time, separately from format, to get at the throwable.
        return MessageFormatter.arrayFormat(message, argArray).getThrowable();
    }
}

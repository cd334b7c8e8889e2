package com.amazon.mls.core.logcat;

import android.util.Log;

/**
 * Debug logging class
 */
public class LogcatProxy {

    private static final String LOG_TAG = "MobileLoggingSuite";

    /**
     * Logs a message
     *
     * @param message - message to be logged
     */
    public static void log(String message) {
        // All output goes under one tag, so filtering logcat by that tag shows every message from
        // this suite.
        Log.d(LOG_TAG, message);
    }

    /**
     * Logs a message and a throwable object
     *
     * @param message - message to be logged
     * @param t       - throwable to be logged
     */
    public static void log(String message, Throwable t) {
        Log.d(LOG_TAG, message, t);
    }

    /**
     * Logs a message with a log level
     *
     * @param logLevel - level to log the message at
     * @param message  - message to be logged
     */
    public static void log(LogLevel logLevel, String message) {
        // Only DEBUG, ERROR and WARN have their own priority; any other level is logged at info. A
        // null logLevel throws NullPointerException from the switch.
        switch (logLevel) {
            case DEBUG:
                Log.d(LOG_TAG, message);
                break;
            case ERROR:
                Log.e(LOG_TAG, message);
                break;
            case WARN:
                Log.w(LOG_TAG, message);
                break;
            default:
                Log.i(LOG_TAG, message);
        }
    }

    /**
     * Logs a message with a log level, prepending the name of the provided class to the log
     * message
     *
     * @param logLevel - level to log the message at
     * @param message  - message to be logged
     * @param T        - class to use as a prefix for the log message
     */
    public static void log(LogLevel logLevel, String message, Class T) {
        // Produces output like "Counter : message"; a null class throws NullPointerException here.
        log(logLevel, T.getSimpleName() + " : " + message);
    }

    /**
     * Logs a message with a log level, prepending the class name of the provided object
     * to the log message
     *
     * @param logLevel - level to log the message at
     * @param message  - message to be logged
     * @param object   - the object whose classname will be prepended to the message
     */
    public static void log(LogLevel logLevel, String message, Object object) {
        // The runtime class is used, so a subclass instance is logged under the subclass name. A
        // null object throws NullPointerException.
        log(logLevel, message, object.getClass());
    }

    /**
     * Logs a message for automation purposes.
     *
     * @param message - message to log
     */
    public static void logForAutomation(String message) {
        // This logs at debug level with the same tag, so automation messages are indistinguishable
        // from ordinary debug output.
        log(message);
    }

    /**
     * Logs a message for automation purposes.
     *
     * @param logLevel - level to log this message at
     * @param message  - message to log
     */
    public static void logForAutomation(LogLevel logLevel, String message) {
        log(logLevel, message);
    }

    /**
     * Logs a message for automation purposes.
     *
     * @param logLevel - level to log this message at
     * @param message  - message to log
     * @param T        - class for the specific log message
     */
    public static void logForAutomation(LogLevel logLevel, String message, Class T) {
        log(logLevel, message, T);
    }

    /**
     * Logs a message for automation purposes.
     *
     * @param logLevel - level to log this message at
     * @param message  - message to log
     * @param object   - text will have classname of this object prepended to it
     */
    public static void logForAutomation(LogLevel logLevel, String message, Object object) {
        log(logLevel, message, object);
    }
}

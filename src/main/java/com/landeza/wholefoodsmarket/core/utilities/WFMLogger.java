package com.landeza.wholefoodsmarket.core.utilities;

import android.util.Log;

/**
 * Logging facade: every level is a no-op, so calls compile but nothing is written. Re-enabling
 * output only requires changing these bodies.
 */
public class WFMLogger {

	/**
	 * Package-private constructor; all members are static.
	 */
	WFMLogger(){}

    /**
     * Debug level logging. Logging is switched off, so the message is ignored.
     *
     * @param tag Tag identifying the origin of the log
     * @param message The message to log
     */
    public static void d(String tag, String message) {
    }

    /**
     * Verbose level logging. Logging is switched off, so the message is ignored.
     *
     * @param tag Tag identifying the origin of the log
     * @param message The message to log
     */
    public static void v(String tag, String message) {
    }

    /**
     * Info level logging. Logging is switched off, so the message is ignored.
     *
     * @param tag Tag identifying the origin of the log
     * @param message The message to log
     */
    public static void i(String tag, String message) {
    }

    /**
     * Warning level logging. Logging is switched off, so the message is ignored.
     *
     * @param tag Tag identifying the origin of the log
     * @param message The message to log
     */
    public static void w(String tag, String message) {
    }

    /**
     * Error level logging. Logging is switched off, so the message is ignored.
     *
     * @param tag Tag identifying the origin of the log
     * @param message The message to log
     */
    public static void e(String tag, String message) {
    }

    /**
     * Returns the stack trace of an exception for logging.
     *
     * @param exception The exception whose stack trace is to be returned
     */
    public static String getStackTraceString(Exception exception) {
        // Unlike the other methods this one still works, returning the trace text even though
        // nothing is logged.
        return Log.getStackTraceString(exception);
    }

}

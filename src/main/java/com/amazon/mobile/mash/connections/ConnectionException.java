/*
 * Checked failure from ConnectionManager.getConnection, wrapping the underlying IOException as its
 * cause.
 */
package com.amazon.mobile.mash.connections;

/**
 * A scheduled connection could not be had.
 */
public class ConnectionException extends Exception {

    public ConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

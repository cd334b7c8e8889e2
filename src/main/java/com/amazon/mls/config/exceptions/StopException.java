package com.amazon.mls.config.exceptions;

/**
 * Runtime exception signalling that processing should stop.
 */
public class StopException extends RuntimeException {
    public StopException(final String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying cause for diagnosis.
     */
    public StopException(final String msg, final Throwable throwable) {
        super(msg, throwable);
    }
}

/*
 * Unchecked, so strategy and serialization methods can throw it through interfaces that declare no
 * exceptions; the constructor with only a message is for failures that have no underlying cause.
 */
package com.amazon.mls.config.exceptions;

/**
 * Runtime exception signalling that one event can't be processed and is skipped, while the
 * processing of other events goes on.
 */
public class SkipException extends RuntimeException {
    public SkipException(final String msg) {
        super(msg);
    }

    /**
     * Keeps the failure that made the event be skipped.
     */
    public SkipException(final String msg, final Throwable throwable) {
        super(msg, throwable);
    }
}

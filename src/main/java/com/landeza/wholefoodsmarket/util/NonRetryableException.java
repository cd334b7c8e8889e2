package com.landeza.wholefoodsmarket.util;

/**
 * Marker exception for faults which should not be retried.
 */
public class NonRetryableException extends Exception {

    public NonRetryableException() {

    }

    public NonRetryableException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the underlying cause so its stack trace survives when a fault is marked as not
     * retryable.
     */
    public NonRetryableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

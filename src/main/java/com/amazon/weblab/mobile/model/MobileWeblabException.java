/*
 * Checked exception for treatment failures; the constructors let callers keep the underlying
 * cause, as the client does when it wraps a runtime failure of the service call.
 */
package com.amazon.weblab.mobile.model;

/**
 * Thrown when the weblab client cannot get, store or record a treatment.
 */
public class MobileWeblabException extends Exception {

    public MobileWeblabException(final String message) {
        super(message);
    }

    public MobileWeblabException(final Throwable cause) {
        super(cause);
    }

    public MobileWeblabException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

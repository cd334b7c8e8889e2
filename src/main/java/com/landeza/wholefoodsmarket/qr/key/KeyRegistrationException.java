/*
 * Checked exception for a failed key registration, built from a cause, a message or nothing.
 */
package com.landeza.wholefoodsmarket.qr.key;

/**
 * Thrown when registering a key fails.
 */
public class KeyRegistrationException extends Exception {
    public KeyRegistrationException(Throwable t) {
        super(t);
    }

    public KeyRegistrationException(String message) {
        super(message);
    }

    public KeyRegistrationException() {
        super();
    }
}

/*
 * Unchecked exception raised when a new weblab would push a client past its limit; its
 * package-private constructor means only this package throws it.
 */
package com.amazon.weblab.mobile;

/**
 * Thrown when a weblab is registered with a client that already has as many as it takes.
 */
public class TooManyRegisteredWeblabsException extends RuntimeException {

    TooManyRegisteredWeblabsException(final String message) {
        super(message);
    }
}

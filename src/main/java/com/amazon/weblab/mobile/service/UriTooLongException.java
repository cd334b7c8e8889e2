package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * Thrown when a request line is too long to be sent, or the service refused it as too long.
 */
public class UriTooLongException extends MobileWeblabException {

    UriTooLongException(final String message, final int size) {
        super(message + " (" + size + " characters)");
    }
}

package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * Thrown when the service reports an internal server error.
 */
public class InternalServerErrorException extends MobileWeblabException {

    /**
     * Package-private, so only the service package creates it.
     */
    InternalServerErrorException(final String message) {
        super(message);
    }
}

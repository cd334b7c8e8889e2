package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

/**
 * Thrown when the service throttled the request.
 */
public class ThrottledServiceCallException extends MobileWeblabException {

    ThrottledServiceCallException(final String message) {
        super(message);
    }
}

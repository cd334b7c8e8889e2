package com.landeza.wholefoodsmarket.util;

import java.io.IOException;

/**
 * A typical Exception indicating an unknown, unspecified or un broadly categorized
 * non-http error.
 *
 */
@SuppressWarnings("WeakerAccess")
public class MiscNetworkException extends IOException {

    /**
     * Constructor to which a message can be supplied.
     * @param message The error message.
     */
    public MiscNetworkException(final String message) {
        // Extends IOException, so callers catching IOException also catch this one.
        super(message);
    }

}

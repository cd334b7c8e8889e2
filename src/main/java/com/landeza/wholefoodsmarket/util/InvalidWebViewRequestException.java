package com.landeza.wholefoodsmarket.util;

/**
 * Thrown when a request to the webview is invalid
 */
public class InvalidWebViewRequestException extends Exception {
    /**
     * Checked exception carrying only a message, with no cause attached.
     */
    public InvalidWebViewRequestException(final String errorMessage) {
        super(errorMessage);
    }
}

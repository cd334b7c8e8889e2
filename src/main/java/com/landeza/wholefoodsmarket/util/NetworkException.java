package com.landeza.wholefoodsmarket.util;

/**
 * A typical Exception indicating an unspecified or unknown networking error.
 */
@SuppressWarnings("WeakerAccess")
public class NetworkException extends Exception {

    /**
     * Constructor to which no message will be supplied.
     */
    public NetworkException() { }

    /**
     * Constructor to which a message can be supplied.
     * @param message The error message.
     */
    public NetworkException(final String message) {
        // Unlike MiscNetworkException this is checked but not an IOException, so IOException
        // handlers miss it.
        super(message);
    }

}

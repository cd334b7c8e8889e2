package com.landeza.wholefoodsmarket.qr;

/**
 * This exception is thrown when the user <em>needs</em> network access but cannot access the network.
 * It may contain a cause which signifies why the user cannot access the network.
 */
public class NeedsNetworkException extends Exception {
    /**
     * Wraps the reason the network was unreachable, for example a failed key registration.
     */
    public NeedsNetworkException(Throwable t) {
        super(t);
    }

    public NeedsNetworkException() {
        super();
    }
}

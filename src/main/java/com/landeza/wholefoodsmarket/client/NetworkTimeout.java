/*
 * Pairs of connect and read timeouts, in milliseconds, that a service call is made with.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * Connect and read timeouts of a service call.
 */
public enum NetworkTimeout {
    /**
     * Allows 5 s to connect and 10 s to read; SHORT_TIMEOUT cuts these to 2 s and 3 s.
     */
    DEFAULT_TIMEOUT(5000, 10000),
    /**
     * For calls the customer waits on, such as registering a key while the prime code is shown.
     */
    SHORT_TIMEOUT(2000, 3000);

    private final int connectTimeoutMs;
    private final int readTimeoutMs;

    NetworkTimeout(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }
}

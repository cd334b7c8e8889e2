/*
 * Creates the shared ApiClient on the first request and returns the same instance afterwards; the
 * lock keeps two first callers from making two.
 */
package com.landeza.wholefoodsmarket.client.mas;

/**
 * Holds the API client that API classes made without one share.
 */
public class Configuration {

    private static ApiClient defaultApiClient;

    public static synchronized ApiClient getDefaultApiClient() {
        if (defaultApiClient == null) {
            defaultApiClient = new ApiClient();
        }
        return defaultApiClient;
    }
}

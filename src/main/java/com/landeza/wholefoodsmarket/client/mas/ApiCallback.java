/*
 * Lets ApiClient.executeAsync report a call's outcome: a decoded result, or an ApiException with
 * whatever status and headers came back.
 */
package com.landeza.wholefoodsmarket.client.mas;

import java.util.List;
import java.util.Map;

/**
 * Result of an asynchronous API call; it runs on an HTTP client thread.
 */
public interface ApiCallback<T> {

    /**
     * @param statusCode the HTTP status code, or 0 without a response
     */
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * The result is null when the body was empty or no type was asked for.
     */
    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);
}

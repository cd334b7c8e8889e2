/*
 * Receives either a request's response object or its failure exception.
 */
package com.landeza.wholefoodsmarket.core.pluck;

public interface WFMPluckResponseHandler {
    void onRequestSuccess(Object response);

    void onRequestFailure(Exception exception);
}

/*
 * Callback contract taking a Retrofit response, its typed body K and an ErrorResponse.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api;

import retrofit2.Response;

public interface ApiResponseHandler<K> {
    void handleResponse(Response<K> response, K result, ErrorResponse errorResponse);
}

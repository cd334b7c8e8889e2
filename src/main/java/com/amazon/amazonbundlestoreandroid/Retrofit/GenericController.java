/*
 * Turns one Retrofit call into one handler callback. apiCall asks the subclass for its call, built
 * on the BundleStoreApi from RetrofitFactory, and enqueues it with this controller as the
 * callback. Retrofit then calls onResponse or onFailure. Each of them ends in a single
 * handleResponse call that carries either a body with a null error, or a null body with an
 * ErrorResponse.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit;

import com.amazon.amazonbundlestoreandroid.Retrofit.Api.ApiResponseHandler;
import com.amazon.amazonbundlestoreandroid.Retrofit.Api.ErrorResponse;
import com.amazon.amazonbundlestoreandroid.util.Utilities;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the bundle store requests: a subclass builds its call, and {@link #apiCall()} runs it
 * asynchronously and hands the result, or an {@link ErrorResponse}, to the handler.
 */
public abstract class GenericController<T> implements Callback<T> {

    private final ApiResponseHandler<T> apiResponseHandler;

    public GenericController(ApiResponseHandler<T> apiResponseHandler) {
        this.apiResponseHandler = apiResponseHandler;
    }

    public abstract Call<T> makeApiCall(BundleStoreApi bundleStoreApi);

    public void apiCall() {
        makeApiCall(RetrofitFactory.getInstance().getBundleStoreApi()).enqueue(this);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx status with an empty body, e.g. 204, also counts as an error, so the handler never
        // gets a success with a null body.
        if (response.isSuccessful() && response.body() != null) {
            apiResponseHandler.handleResponse(response, response.body(), null);
        } else {
            apiResponseHandler.handleResponse(response, null,
                    new ErrorResponse(response.code(), getErrorMessage(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        Utilities.printError("[ABS Exception] Request failed", throwable);
        // There is no response here, so the handler gets a null response and status 0.
        apiResponseHandler.handleResponse(null, null, new ErrorResponse(0, throwable.getMessage()));
    }

    /**
     * The "error" field of a JSON error body, else the status line's message.
     */
    private String getErrorMessage(Response<T> response) {
        try {
            // A missing error body, text that isn't JSON, or JSON that isn't an object throws, and
            // the catch below then falls back to the status line.
            JsonElement error = JsonParser.parseString(response.errorBody().string())
                    .getAsJsonObject().get(RetrofitConstants.ApiStatusAndMessage.ERROR);
            if (error != null) {
                return error.getAsString();
            }
        } catch (Exception e) {
            // Not a JSON object; the status message is used.
        }
        // For example, status 404 with the message Not Found gives "404 Not Found".
        return response.code() + " " + response.message();
    }
}

/*
 * Immutable value that carries a failed request's outcome to an ApiResponseHandler;
 * GenericController fills it from an HTTP error status or from a transport failure.
 */
package com.amazon.amazonbundlestoreandroid.Retrofit.Api;

/**
 * A request that brought no result: the HTTP status code (0 when no response arrived) and a
 * message.
 */
public class ErrorResponse {
    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

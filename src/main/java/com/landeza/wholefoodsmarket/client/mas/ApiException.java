/*
 * Base of the errors ApiClient throws. In ApiClient, handleResponse sets the code through the
 * message-and-code constructor, and the other constructors leave it 0.
 */
package com.landeza.wholefoodsmarket.client.mas;

/**
 * Failure of an API call; for an HTTP error response it carries the status code.
 */
public class ApiException extends Exception {

    private int code = 0;

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * @return the HTTP status code, or 0 when the call got no HTTP response
     */
    public int getCode() {
        return code;
    }
}

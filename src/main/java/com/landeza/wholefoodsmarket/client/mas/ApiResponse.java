/*
 * Wraps what ApiClient.execute decoded; data is null when the body was empty or no type was given.
 */
package com.landeza.wholefoodsmarket.client.mas;

/**
 * The decoded body of a successful API response.
 */
public class ApiResponse<T> {

    private final T data;

    public ApiResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

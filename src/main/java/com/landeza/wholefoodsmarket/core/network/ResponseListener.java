package com.landeza.wholefoodsmarket.core.network;

/**
 * Told how a request ended: its parsed answer, or why it failed.
 *
 * @param <T> the type of the answer
 */
public interface ResponseListener<T> {

    void onSuccess(T response);

    void onFailure(String errorMessage);
}

/*
 * Holds both values, each set once in the constructor and never changed.
 */
package com.landeza.wholefoodsmarket.core.pluck;

/**
 * Why the community service could not answer: the HTTP status (0 without an answer) and a
 * message.
 */
public class PluckErrorResponse {

    private final int statusCode;
    private final String message;

    public PluckErrorResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}

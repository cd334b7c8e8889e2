/*
 * Groups the types of the postal code call; both are empty, so the response carries only its
 * inherited web header.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * Request and response of a postal code lookup.
 */
public final class GetPostalCodeCall {

    private GetPostalCodeCall() {
    }

    public static class Request {
    }

    public static class Response extends WithWebHeaders {
    }
}

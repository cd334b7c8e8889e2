/*
 * Groups the types of the server clock call: an empty request, and a response with the server's
 * time in whole epoch seconds besides its inherited web header.
 */
package com.landeza.wholefoodsmarket.client;

/**
 * Request and response of the service's clock.
 */
public final class GetServerTimestampCall {

    private GetServerTimestampCall() {
    }

    public static class Request {
    }

    public static class Response extends WithWebHeaders {
        private int serverEpochSecond;

        public int getServerEpochSecond() {
            return serverEpochSecond;
        }
    }
}

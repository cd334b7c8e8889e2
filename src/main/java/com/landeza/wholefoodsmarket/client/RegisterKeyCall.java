/*
 * Groups the types of the key registration call. The request's four private fields carry
 * @JsonProperty, so a JSON mapper writes them even though they have no getters; the response
 * yields the id the service gave the key.
 */
package com.landeza.wholefoodsmarket.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request and response of registering a device key: the request proves that the device holds the
 * private key by a signature of the validation message; the response gives the key's id.
 */
public final class RegisterKeyCall {

    private RegisterKeyCall() {
    }

    public static class Request {
        @JsonProperty
        private final String publicKey;
        /**
         * Sent as base64 text.
         */
        @JsonProperty
        private final byte[] signature;
        @JsonProperty
        private final String validationMessage;
        @JsonProperty
        private final String deviceSerialNumber;

        public Request(String publicKey, byte[] signature, String validationMessage, String deviceSerialNumber) {
            this.publicKey = publicKey;
            this.signature = signature;
            this.validationMessage = validationMessage;
            this.deviceSerialNumber = deviceSerialNumber;
        }
    }

    public static class Response extends WithWebHeaders {
        /**
         * Stays 0 unless the response body sets it.
         */
        private long keyId;

        public long getKeyId() {
            return keyId;
        }
    }
}

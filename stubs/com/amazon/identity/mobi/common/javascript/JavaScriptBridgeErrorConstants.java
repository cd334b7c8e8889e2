package com.amazon.identity.mobi.common.javascript;

/**
 * Stand-in for the sign-in SDK's fixed web page errors (the SDK is not served); each prints as its
 * JSON.
 */
public enum JavaScriptBridgeErrorConstants {
    GENERAL_ERROR("{\"errorCode\":\"GeneralError\"}");

    private final String json;

    JavaScriptBridgeErrorConstants(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}

package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's token names (the SDK is not served).
 */
public final class TokenKeys {

    static final String ACCESS_TOKEN_PREFIX = "com.amazon.identity.auth.device.api.tokenkeys.access_token.";

    private TokenKeys() {
    }

    public static String getAccessTokenKeyForPackage(String packageName) {
        return ACCESS_TOKEN_PREFIX + packageName;
    }
}

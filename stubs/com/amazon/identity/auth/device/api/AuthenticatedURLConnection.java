package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for the sign-in SDK's authenticated connections (the SDK is not served): the request
 * carries the account's access token as "Authorization: Bearer <token>".
 */
public final class AuthenticatedURLConnection {

    private AuthenticatedURLConnection() {
    }

    /**
     * @throws com.amazon.identity.auth.request.NoCredentialsException if the account is not on this device
     */
    public static HttpURLConnection openConnection(HttpURLConnection connection,
            AuthenticationMethod authenticationMethod) throws IOException {
        connection.setRequestProperty("Authorization", "Bearer " + authenticationMethod.getAccessToken());
        return connection;
    }

    /**
     * A request whose authentication the server refused.
     */
    public static class AuthenticationFailureIOException extends IOException {
    }
}

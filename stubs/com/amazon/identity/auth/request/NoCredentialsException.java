package com.amazon.identity.auth.request;

import java.io.IOException;

/**
 * Stand-in for the sign-in SDK's missing-credentials failure (the SDK is not served): thrown when
 * a request is to be authenticated for an account that is not on the device.
 */
public class NoCredentialsException extends IOException {

    public NoCredentialsException(String message) {
        super(message);
    }
}

package com.janrain.android.engage;

/**
 * Stand-in for Janrain Engage's {@code JREngageError} (the Janrain sign-in SDK is not served): why
 * a social sign-in or publish failed.
 */
public class JREngageError {

    private final String message;

    public JREngageError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

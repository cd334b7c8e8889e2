package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Stand-in for the sign-in SDK's failed-call exception (the SDK is not served): thrown by
 * {@link MAPFuture#get()} with the error bundle the callback got.
 */
public class MAPCallbackErrorException extends RuntimeException {

    private final Bundle errorBundle;

    MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle.getString(MAPFuture.ERROR_MESSAGE));
        this.errorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return errorBundle;
    }
}

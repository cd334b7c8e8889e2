package com.amazon.identity.auth.device.callback;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

/**
 * Stand-in for the sign-in SDK's callback passed between its screens (the SDK is not served): it
 * hands each result to the wrapped callback.
 */
public class RemoteCallbackWrapper {

    private final Callback callback;

    public RemoteCallbackWrapper(Callback callback) {
        this.callback = callback;
    }

    public void onSuccess(Bundle result) {
        callback.onSuccess(result);
    }

    public void onError(Bundle errorBundle) {
        callback.onError(errorBundle);
    }
}

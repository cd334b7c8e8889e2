package com.amazon.identity.auth.device.api;

import android.content.Context;

import com.amazon.identity.auth.request.NoCredentialsException;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's request authentication (the SDK is not served): OAuth with the
 * access token of the given account, which must be the one on this device.
 */
public class AuthenticationMethod {

    private final LocalAccountStore store;
    private final String directedId;

    AuthenticationMethod(Context context, @CheckForNull String directedId) {
        this.store = new LocalAccountStore(context);
        this.directedId = directedId;
    }

    String getAccessToken() throws NoCredentialsException {
        if (!store.isRegistered(directedId)) {
            throw new NoCredentialsException("No credentials for account " + directedId);
        }
        return store.getAccessToken();
    }
}

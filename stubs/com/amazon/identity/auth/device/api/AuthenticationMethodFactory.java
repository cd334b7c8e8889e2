package com.amazon.identity.auth.device.api;

import android.content.Context;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's request authentication factory (the SDK is not served).
 */
public class AuthenticationMethodFactory {

    private final Context context;
    private final String directedId;

    public AuthenticationMethodFactory(Context context, @CheckForNull String directedId) {
        this.context = context;
        this.directedId = directedId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType authenticationType) {
        return new AuthenticationMethod(context, directedId);
    }
}

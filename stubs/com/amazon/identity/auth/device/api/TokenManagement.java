package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's token calls (the SDK is not served): the access token and the
 * cookies are those of the account on this device ({@link MAPAccountManager}); any other account
 * gets an error, and no account a visitor's cookie.
 */
public class TokenManagement {

    /** Result key of a token or attribute value. */
    static final String VALUE_KEY = "value_key";

    private static final String ALL_COOKIES_KEY = "com.amazon.identity.auth.device.api.cookiekeys.all";

    private final LocalAccountStore store;

    public TokenManagement(Context context) {
        this.store = new LocalAccountStore(context);
    }

    /**
     * Gives the access token (a key from {@link TokenKeys}) under "value_key".
     */
    public MAPFuture<Bundle> getToken(@CheckForNull String directedId, String tokenKey, @CheckForNull Bundle options,
            @CheckForNull Callback callback) {
        if (!store.isRegistered(directedId)) {
            return MAPFuture.failed(MAPFuture.errorBundle(0, "No account " + directedId + " on this device"), callback);
        }
        if (tokenKey == null || !tokenKey.startsWith(TokenKeys.ACCESS_TOKEN_PREFIX)) {
            return MAPFuture.failed(MAPFuture.errorBundle(0, "Unknown token key " + tokenKey), callback);
        }
        Bundle result = new Bundle();
        result.putString(VALUE_KEY, store.getAccessToken());
        return MAPFuture.succeeded(result, callback);
    }

    /**
     * Gives the account's cookies for a domain, as Set-Cookie strings, under
     * "com.amazon.identity.auth.device.api.cookiekeys.all": session-id and the access token as at-main.
     * With no account (null) they are a visitor's: the device's session-id only.
     */
    public MAPFuture<Bundle> getCookies(@CheckForNull String directedId, String domain, @CheckForNull Bundle options,
            @CheckForNull Callback callback) {
        String attributes = "; Domain=" + domain + "; Path=/; Secure";
        Bundle result = new Bundle();
        if (directedId == null) {
            result.putStringArray(ALL_COOKIES_KEY, new String[] {"session-id=" + store.getDeviceSerialNumber() + attributes});
            return MAPFuture.succeeded(result, callback);
        }
        if (!store.isRegistered(directedId)) {
            return MAPFuture.failed(MAPFuture.errorBundle(0, "No account " + directedId + " on this device"), callback);
        }
        result.putStringArray(ALL_COOKIES_KEY, new String[] {
                "session-id=" + store.getSessionId() + attributes,
                "at-main=" + store.getAccessToken() + attributes});
        return MAPFuture.succeeded(result, callback);
    }
}

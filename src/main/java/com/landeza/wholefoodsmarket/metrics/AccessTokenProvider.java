/*
 * Fetches the access token of the current account for this app's package, and returns null when
 * either manager passed in is null or no account is signed in.
 */
package com.landeza.wholefoodsmarket.metrics;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.concurrent.Future;

/**
 * Provides the access token of the current account.
 */
public class AccessTokenProvider {

    private final Context context;

    public AccessTokenProvider(final Context context) {
        // Keeps the application context, so holding this provider does not hold on to a
        // shorter-lived context that was passed in.
        this.context = context.getApplicationContext();
    }

    public String getAccessToken() throws Exception {
        return getAccessToken(new MAPAccountManager(context), new TokenManagement(context));
    }

    public String getAccessToken(MAPAccountManager map, TokenManagement tm) throws Exception {
        if (map == null || tm == null) {
            return null;
        }
        String accountId = map.getAccount();
        if (accountId == null) {
            return null;
        }

        String accessTokenKey = TokenKeys.getAccessTokenKeyForPackage(context.getPackageName());
        Future<Bundle> future = tm.getToken(accountId, accessTokenKey, null, null);
        // Blocks the calling thread until the token request finishes; a failed request surfaces as
        // the thrown exception.
        Bundle futureResult = future.get();
        return futureResult.getString("value_key");
    }

}

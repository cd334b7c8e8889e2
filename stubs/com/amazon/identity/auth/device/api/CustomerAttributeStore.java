package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

import javax.annotation.CheckForNull;

/**
 * Stand-in for the sign-in SDK's customer attributes (the SDK is not served): the name of the
 * account on this device as its username and its first word as its first name, under "value_key"
 * (absent when the account has no name). Nothing is cached, so a forced refresh reads the same.
 */
public class CustomerAttributeStore {

    private static final String USERNAME = "com.amazon.dcp.sso.property.username";
    private static final String FIRST_NAME = "com.amazon.dcp.sso.property.firstname";

    private final LocalAccountStore store;

    private CustomerAttributeStore(Context context) {
        this.store = new LocalAccountStore(context);
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    public MAPFuture<Bundle> getAttribute(@CheckForNull String directedId, String attribute,
            @CheckForNull Callback callback, EnumSet<GetAttributeOptions> options) {
        if (!store.isRegistered(directedId)) {
            return MAPFuture.failed(MAPFuture.errorBundle(0, "No account " + directedId + " on this device"), callback);
        }
        String name = store.getName();
        Bundle result = new Bundle();
        if (name != null && !name.trim().isEmpty()) {
            if (USERNAME.equals(attribute)) {
                result.putString(TokenManagement.VALUE_KEY, name.trim());
            } else if (FIRST_NAME.equals(attribute)) {
                result.putString(TokenManagement.VALUE_KEY, name.trim().split("\\s+")[0]);
            }
        }
        return MAPFuture.succeeded(result, callback);
    }

    public enum GetAttributeOptions {
        ForceRefresh
    }
}

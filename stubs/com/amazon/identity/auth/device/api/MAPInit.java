package com.amazon.identity.auth.device.api;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the sign-in SDK's start-up (the SDK is not served): the account lives in
 * SharedPreferences, so there is nothing to start but a log line.
 */
public final class MAPInit {

    private static final Logger LOGGER = LoggerFactory.getLogger(MAPInit.class);

    private final LocalAccountStore store;

    private MAPInit(Context context) {
        this.store = new LocalAccountStore(context);
    }

    public static MAPInit getInstance(Context context) {
        return new MAPInit(context);
    }

    public void initialize() {
        LOGGER.info("Sign-in stand-in ready; account on device: {}", store.getDirectedId());
    }
}

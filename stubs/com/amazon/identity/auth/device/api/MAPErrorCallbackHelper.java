package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the sign-in SDK's error bundle maker (the SDK is not served).
 */
public final class MAPErrorCallbackHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(MAPErrorCallbackHelper.class);

    private MAPErrorCallbackHelper() {
    }

    /**
     * @return an error bundle with the error's ordinal as its code and the message
     */
    public static Bundle getErrorBundleForActorAPI(MAPError.ActorError error, String message, boolean logError) {
        if (logError) {
            LOGGER.error("{}: {}", error, message);
        }
        return MAPFuture.errorBundle(error.ordinal(), message);
    }
}

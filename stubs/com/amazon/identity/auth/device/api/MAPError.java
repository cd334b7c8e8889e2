package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's error kinds (the SDK is not served).
 */
public final class MAPError {

    private MAPError() {
    }

    public enum ActorError {
        GET_ACTOR_ACCESS_TOKEN_FAILED
    }
}

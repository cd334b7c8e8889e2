package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's request authentication kinds (the SDK is not served).
 */
public enum AuthenticationType {
    OAuth
}

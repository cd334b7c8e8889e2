package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's registration kinds (the SDK is not served).
 */
public enum RegistrationType {
    WITH_SSO_CODE
}

package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in SDK's sign-in page kinds (the SDK is not served; no page is shown).
 */
public enum SigninOption {
    WebviewSignin,
    WebviewConfirmCredentials
}

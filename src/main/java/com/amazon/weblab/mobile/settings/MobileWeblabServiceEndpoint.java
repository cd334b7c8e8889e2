package com.amazon.weblab.mobile.settings;

/**
 * Stage of the weblab service that the client asks; the service base path also depends on the
 * marketplace's region.
 */
public enum MobileWeblabServiceEndpoint {
    PROD,
    GAMMA,
    BETA
}

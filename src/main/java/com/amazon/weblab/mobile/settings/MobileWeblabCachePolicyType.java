package com.amazon.weblab.mobile.settings;

/**
 * When a cached treatment counts as expired, so that the client fetches it again.
 */
public enum MobileWeblabCachePolicyType {
    /** At the expiration the service suggested with the treatment. */
    AUTO,
    /** A fixed time to live after the treatment was stored. */
    ON_FIRST
}

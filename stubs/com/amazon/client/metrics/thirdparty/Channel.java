package com.amazon.client.metrics.thirdparty;

/**
 * Stand-in for the device-metrics SDK's upload channel (the SDK is not served; it only shows in
 * the log).
 */
public enum Channel {
    ANONYMOUS
}

package com.amazon.client.metrics.thirdparty;

/**
 * Stand-in for the device-metrics SDK's upload authentication (the SDK is not served; nothing is
 * uploaded, so it asks for nothing).
 */
public interface OAuthHelper {
}

package com.amazon.client.metrics.thirdparty;

/**
 * Stand-in for the device-metrics SDK's upload configuration (the SDK is not served; nothing is
 * uploaded, so it holds nothing).
 */
public class MetricsConfiguration {
}

package com.amazon.minerva.client.thirdparty.api.callback;

/**
 * Stand-in for the Minerva SDK's reasons an event was not recorded (the SDK is not served).
 */
public enum MetricRecordStatus {
    THROTTLED,
    INVALID_METRIC_EVENT,
    SAMPLED
}

package com.amazon.minerva.client.thirdparty.api.callback;

import com.amazon.minerva.client.thirdparty.api.MetricEvent;

/**
 * Stand-in for the Minerva SDK's record callback (the SDK is not served): told of an event that
 * was not recorded.
 */
public interface MetricRecordCallback {

    void onError(MetricRecordStatus status, MetricEvent metricEvent);
}

package com.amazon.client.metrics.thirdparty;

/**
 * Stand-in for the device-metrics SDK's page event (the SDK is not served).
 */
public class ClickStreamMetricsEvent extends MetricEvent {

    public ClickStreamMetricsEvent(String program, String source) {
        super(program, source);
    }
}

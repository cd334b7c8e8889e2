package com.amazon.client.metrics.thirdparty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the device-metrics SDK (the SDK is not served): recorded events are written to the
 * log through slf4j; nothing is uploaded.
 */
public class MetricsFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsFactory.class);

    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    public void record(MetricEvent event) {
        LOGGER.info("Metric {}", event);
    }

    public void record(MetricEvent event, Priority priority, Channel channel) {
        LOGGER.info("Metric [{} {}] {}", priority, channel, event);
    }
}

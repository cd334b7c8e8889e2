/*
 * Records the client's timers and counters: startTimer hands back a running handle whose stop
 * records the elapsed time, while recordTimer takes a time already measured.
 */
package com.amazon.weblab.mobile.metrics;

/**
 * Records the weblab client's metrics.
 */
public interface IMobileWeblabMetricClient {

    /**
     * @return a timer of the metric, started now
     */
    IMobileWeblabMetric startTimer(Metrics metric);

    /**
     * @param time in nanoseconds
     * @param aggregate whether to aggregate the value with others before it is sent
     */
    void recordTimer(Metrics metric, double time, boolean aggregate);

    void recordCounter(Metrics metric, int count);
}

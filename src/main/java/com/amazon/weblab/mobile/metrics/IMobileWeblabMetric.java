package com.amazon.weblab.mobile.metrics;

/**
 * A running timer metric.
 */
public interface IMobileWeblabMetric {

    /**
     * Stops the timer and records the time since it started.
     */
    void stopAndRecordTimerMetric();
}

/*
 * Binds a sender to one URI and turns each call into an event under the service MASH.Connection,
 * with the metric name as the event's value.
 */
package com.amazon.mobile.mash.metrics;

import android.net.Uri;

/**
 * Sends the metrics of one main-document connection, under the service "MASH.Connection".
 */
public class MetricLogger {
    private final MetricSender mSender;
    private final Uri mUri;

    public MetricLogger(final MetricSender sender, final Uri uri) {
        mSender = sender;
        mUri = uri;
    }

    /** Counts one occurrence of the named event. */
    public void logMetric(final String name) {
        mSender.sendEvent(obtainEvent(name));
    }

    /** Sends the named measurement, e.g. a byte count or a time in milliseconds. */
    public void logMetric(final String name, final long value) {
        // The number goes into metadata under "Value" because the event's value already holds the
        // name: logMetric("Bytes", 512) gives value "Bytes" with metadata {Value=512}.
        mSender.sendEvent(obtainEvent(name).addMetadata("Value", String.valueOf(value)));
    }

    private MetricEvent obtainEvent(final String name) {
        return mSender.obtainEvent(mUri).setServiceName("MASH.Connection").setMetricValue(name);
    }
}

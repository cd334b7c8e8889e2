/*
 * Contract for the app's metrics backend: make an event with obtainEvent, fill it, then pass it to
 * sendEvent.
 */
package com.amazon.mobile.mash.metrics;

import android.net.Uri;

/**
 * Sends MASH metric events to the app's metrics service.
 */
public interface MetricSender {

    /** @return a new event with no URI */
    MetricEvent obtainEvent();

    /** @return a new event about the page at the URI */
    MetricEvent obtainEvent(Uri uri);

    void sendEvent(MetricEvent metricEvent);
}

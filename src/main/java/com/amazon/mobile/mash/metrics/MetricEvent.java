/*
 * Mutable metric record that is filled through chained setters, each returning the same event.
 * toString prints every field for logging.
 */
package com.amazon.mobile.mash.metrics;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One MASH metric: the service and method it is about, its value, the page's URI and free-form
 * metadata.
 */
public class MetricEvent {
    /**
     * Null for events that obtainEvent() makes without a page.
     */
    private final Uri mUri;
    /**
     * Keeps insertion order, so toString lists metadata in the order added; a repeated key keeps
     * its first position but takes the newest value.
     */
    private final Map<String, String> mMetadata = new LinkedHashMap<String, String>();
    private String mServiceName;
    private String mMethodName;
    private String mMetricValue;

    public MetricEvent(final Uri uri) {
        mUri = uri;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public MetricEvent setServiceName(final String serviceName) {
        mServiceName = serviceName;
        return this;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public MetricEvent setMethodName(final String methodName) {
        mMethodName = methodName;
        return this;
    }

    public String getMetricValue() {
        return mMetricValue;
    }

    public MetricEvent setMetricValue(final String metricValue) {
        mMetricValue = metricValue;
        return this;
    }

    public MetricEvent addMetadata(final String key, final String value) {
        mMetadata.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "MetricEvent{service=" + mServiceName + ", method=" + mMethodName + ", value="
                + mMetricValue + ", uri=" + mUri + ", metadata=" + mMetadata + "}";
    }
}

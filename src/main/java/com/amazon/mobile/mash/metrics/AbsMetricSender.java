/*
 * Gives metric senders event creation and a name cleaner, leaving only sendEvent to subclasses.
 */
package com.amazon.mobile.mash.metrics;

import android.net.Uri;

/**
 * Base of metric senders: makes the events and cleans names for metric services, which accept
 * only letters, digits, '.', '_' and '-'.
 */
public abstract class AbsMetricSender implements MetricSender {
    private static final String NO_NAME = "None";

    @Override
    public MetricEvent obtainEvent() {
        return new MetricEvent(null);
    }

    @Override
    public MetricEvent obtainEvent(final Uri uri) {
        return new MetricEvent(uri);
    }

    /**
     * @return the name with every other character replaced by '_', or "None" for a missing name
     */
    protected String sanitize(final String name) {
        if (name == null || name.isEmpty()) {
            return NO_NAME;
        }
        // For example, "Page Load/Time" becomes "Page_Load_Time"; letters outside A to Z, such as
        // accented ones, are also replaced.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}

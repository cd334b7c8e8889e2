/*
 * Contract for a sink that records ABSMetricsEvent objects and can be given a new Context.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

import android.content.Context;

public interface MetricsConnector {
    void onRecordEvent(ABSMetricsEvent absMetricsEvent);
    void setContext(Context _context);
}

/*
 * Writes one-count event lines to the Android log, each prefixed with the client identifier, at
 * info level for plain events and at error level for failures.
 */
package com.amazon.weblab.mobile.metrics;

import android.util.Log;

/**
 * Reports the client's named events (e.g. the rate limiter's policy changes), which have no
 * schema of their own, to the log.
 */
public final class MobileWeblabMetricTask {
    private static final String TAG = "MWMC";

    private MobileWeblabMetricTask() {
    }

    public static void logMetric(final String metricName, final String clientIdentifier) {
        // For example, client c1 and metric RateLimiter.Burst.Applied give the line c1:
        // RateLimiter.Burst.Applied 1.
        Log.i(TAG, String.format("%s: %s 1", clientIdentifier, metricName));
    }

    /**
     * @param error the failure's description
     */
    public static void logErrorMetric(final String metricName, final String error, final String clientIdentifier) {
        // The same line with the error in parentheses; for example, c1: RateLimiter.Burst.Applied
        // 1 (timeout).
        Log.e(TAG, String.format("%s: %s 1 (%s)", clientIdentifier, metricName, error));
    }
}

/*
 * Resolves the app's metric sender once per process by reflection on a class name resource. It
 * caches the result in a static field shared by all provider instances. An empty name or any
 * construction failure falls back to a sender that only logs.
 */
package com.amazon.mobile.mash.metrics;

import android.content.Context;

import com.amazon.mobile.mash.R;
import com.amazon.mobile.mash.util.MASHLog;

/**
 * Gives the app's metric sender: the class named by the string resource mash_metric_sender,
 * made once per process. Without one, or if it cannot be made, metrics go to the log.
 */
public class MetricSenderProvider {
    private static final String TAG = MetricSenderProvider.class.getSimpleName();
    private static MetricSender sSender;

    public MetricSender get(final Context context) {
        // Locks on the class because the cache is static, so every instance contends for the same
        // field.
        synchronized (MetricSenderProvider.class) {
            if (sSender == null) {
                sSender = create(context.getString(R.string.mash_metric_sender));
            }
            return sSender;
        }
    }

    private static MetricSender create(final String className) {
        // An empty resource value selects the logging sender.
        if (!className.isEmpty()) {
            try {
                // The named class needs an accessible no-argument constructor and must implement
                // MetricSender.
                return (MetricSender) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (final ReflectiveOperationException | LinkageError | ClassCastException e) {
                // Failures are logged, not thrown, and the fallback is cached as well, so the
                // class is not tried again in this process.
                MASHLog.e(TAG, "Cannot make metric sender " + className + ": " + e);
            }
        }
        return new LogMetricSender();
    }

    /** Writes each event to the log. */
    private static final class LogMetricSender extends AbsMetricSender {
        @Override
        public void sendEvent(final MetricEvent metricEvent) {
            MASHLog.v(TAG, "Metric: " + metricEvent);
        }
    }
}

package com.amazon.weblab.mobile.metrics;

import com.amazon.minerva.client.thirdparty.api.AggregationType;
import com.amazon.minerva.client.thirdparty.api.AmazonMinerva;
import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MobileWeblabMetric provide public interface for clients to define metrics. The private methods for recording
 * counter and timer information are supposed to be called only from MobileWeblabMetricClient.
 */
public class MobileWeblabMetric implements IMobileWeblabMetric {

    // ClientType signifies the iOS/Droid platform reported with each metric.
    enum ClientType {
        iOS,
        Droid,
    }

    /**
     * One MetricInfo per metric shared by all instances; it is a synchronized map, so it may be
     * accessed from several threads.
     */
    private final static Map<Metrics, MetricInfo> mMetricsMap = Collections.synchronizedMap(new HashMap<Metrics, MetricInfo>());

    private final Metrics mMetric;
    private final long mStartTimer;

    MobileWeblabMetric(final Metrics metric, final AmazonMinerva client, final String clientIdentifier, final String region) {
        if (client == null) {
            throw new IllegalArgumentException("metricClient cannot be null");
        }

        if (clientIdentifier == null || clientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("clientIdentifier cannot be null or empty");
        }

        if (region == null || region.isEmpty()) {
            throw new IllegalArgumentException("region cannot be null or empty");
        }

        mMetric = metric;
        mStartTimer = System.nanoTime();

        // Only the first MobileWeblabMetric for a metric creates its MetricInfo; later ones reuse
        // it, keeping the first client, region and identifier.
        synchronized (mMetricsMap) {
            if (PlatformWeblabsGlobalState.isMinervaActive() && (mMetricsMap.get(metric) == null)) {
                MetricInfo metricInfo = new MetricInfo(metric, client, region, clientIdentifier);
                mMetricsMap.put(metric, metricInfo);
            }
        }
    }

    /**
     * Flush the metrics.
     */
    public static void flushMetrics() {
        // Forces out everything pending, then drops all MetricInfo entries so the next metric of
        // each kind builds a fresh one.
        sendToServerIfThrottleAllows(true);
        mMetricsMap.clear();
    }

    @Override
    public void stopAndRecordTimerMetric() {
        // Elapsed nanoseconds since construction converted to milliseconds, e.g. 2,500,000 ns
        // gives 2.5.
        final double time = (System.nanoTime() - mStartTimer) / 1000000.0;

        MetricInfo info = mMetricsMap.get(mMetric);
        // Returns without recording when no MetricInfo exists, as when Minerva was inactive at
        // construction or after a flush.
        if (info == null) return;

        info.addAggregatedDouble(time, AggregationType.SIMPLE_AVG);
        sendToServerIfThrottleAllows(false);
    }

    /**
     * Used by MobileWeblabMetricClient only. Set whether to aggregate the metric or not.
     * @param time in nano second
     * @param aggregate whether to aggregate the value
     */
    void recordTimer(final double time, final boolean aggregate) {
        // Caller passes nanoseconds; 1,500,000 becomes 1.5 ms.
        final double msTime = time / 1000000.0;

        MetricInfo info = mMetricsMap.get(mMetric);
        if (info == null) return;

        if (aggregate) {
            info.addAggregatedDouble(msTime, AggregationType.SIMPLE_AVG);
            sendToServerIfThrottleAllows(false);
        } else {
            info.sendDouble(msTime);
        }
    }

    /**
     * Used by MobileWeblabMetricClient only.
     * @param count value added to the counter
     */
    void recordCounter(final int count) {
        MetricInfo info = mMetricsMap.get(mMetric);
        if (info == null) return;

        info.addAggregatedLong(count, AggregationType.SIMPLE_SUM);
        sendToServerIfThrottleAllows(false);
    }

    /*
     * Sends the recorded metrics to server. The actual metrics would only get flushed if it has passed the throttle interval.
     * @param force Flag to force flush that would ignore the throttle.
     */
    private static void sendToServerIfThrottleAllows(final boolean force) {
        // Copies the values first so sending can iterate over a snapshot rather than the live map.
        MetricInfo[] infoList = mMetricsMap.values().toArray(new MetricInfo[0]);

        for (MetricInfo info :infoList) {
            if (info.shouldRecordMetric(force)) {
                info.sendMetricToServer();
            }
        }
    }
}

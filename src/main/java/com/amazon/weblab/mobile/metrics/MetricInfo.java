package com.amazon.weblab.mobile.metrics;

import com.amazon.minerva.client.thirdparty.api.AggregatedMetricEvent;
import com.amazon.minerva.client.thirdparty.api.AggregationType;
import com.amazon.minerva.client.thirdparty.api.AmazonMinerva;
import com.amazon.minerva.client.thirdparty.api.MetricEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class contains information of a single metric.
 * The invocation of sendMetricToServer on a metric records its aggregated event. If the
 * {@link MetricInfo#lockMetricHasData} flag is set, then metric LockContention will be recorded as well.
 */
public class MetricInfo {
    private final static String MINERVA_GROUP_ID = "y0p7gwcf";

    // Schema ids of these metrics.
    private static Map<Metrics, String> mMetricSchemaMap = new HashMap<>();

    private final Metrics mMetric;

    private String mRegion;
    private AmazonMinerva mMetricClient;
    private String mClientIdentifier;
    private AggregatedMetricEvent mMetricEvent;
    private final ReentrantLock mLock = new ReentrantLock();
    private long mFirstRecordTimer;

    // this metric stores the count of the lock contention information for the lock mLock.
    private static AggregatedMetricEvent mLockMetric;
    // Guards mLockMetric and lockMetricHasData, which are shared by every MetricInfo.
    private static final Object sLockMetricGuard = new Object();
    /**
     * Static and written only while holding sLockMetricGuard, which every instance shares.
     */
    private static boolean lockMetricHasData = false;

    static {
        mMetricSchemaMap.put(Metrics.WMCInitializationTime, "ofaa/2/02330400");
        mMetricSchemaMap.put(Metrics.WMCGetTreatmentAssignmentsInvokeTime, "d5h4/2/02330400");
        mMetricSchemaMap.put(Metrics.WMCGetTreatmentAssignmentsFailure, "d1jf/2/01330400");
        mMetricSchemaMap.put(Metrics.WMCRecordTriggerInvokeTime, "bj6i/2/02330400");
        mMetricSchemaMap.put(Metrics.WMCRecordTriggerFailure, "c8gz/2/02330400");
        mMetricSchemaMap.put(Metrics.WMCLockContention, "iy52/2/03330400");
    }

    public MetricInfo(Metrics metric, AmazonMinerva client, String region, String clientIdentifier) {
        mMetric = metric;
        mRegion = region;
        mMetricClient = client;
        mClientIdentifier = clientIdentifier;
        mMetricEvent = null;
    }

    /**
     * This method determines when the metrics will be actually send to weblab pipeline.
     * @param force If set to true, metric information will be send out no matter how long has it been since the first record.
     * @return whether the metric should be sent now
     */
    public boolean shouldRecordMetric(boolean force) {
        // Nothing has been aggregated since the last send, so even a forced flush has nothing to
        // record.
        if (mMetricEvent == null) {
            return false;
        }

        if (force) {
            return true;
        }

        // Compares elapsed time since the first record against the throttle window converted to
        // nanoseconds; with ThrottledTimer at 30 this is 30,000,000,000 ns, so data is held until
        // more than 30 seconds after the first aggregated value.
        return System.nanoTime() - mFirstRecordTimer > TimeUnit.NANOSECONDS.convert(MobileWeblabMetricClient.ThrottledTimer, TimeUnit.SECONDS);
    }

    public void sendDouble(double time) {
        // Unaggregated path: records one event immediately, bypassing the lock and the throttle.
        final MetricEvent event = new MetricEvent(MINERVA_GROUP_ID, mMetricSchemaMap.get(mMetric));
        addDefaultProperties(event);
        event.addDouble(mMetric.toString(), time);
        mMetricClient.record(event);
    }

    public void addAggregatedDouble(double time, AggregationType type) {
        mLock.lock();
        try {
            initMetric();
            mMetricEvent.addAggregatedDouble(mMetric.toString(), time, type);
        } finally {
            mLock.unlock();
        }
    }

    public void addAggregatedLong(long count, AggregationType type) {
        mLock.lock();
        try {
            initMetric();
            mMetricEvent.addAggregatedLong(mMetric.toString(), count, type);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Detaches the pending events under the lock and records them after releasing it, so the
     * client's record call never runs while other threads wait on mLock.
     */
    public void sendMetricToServer() {
        AggregatedMetricEvent submitMetricEvent = null;
        AggregatedMetricEvent submitLockMetric = null;
        mLock.lock();
        try {
            submitMetricEvent = mMetricEvent;
            // Release the reference to this metric.
            mMetricEvent = null;

            // The lock-contention event is static and shared by every MetricInfo, so whichever
            // metric sends first carries it and resets the flag.
            synchronized (sLockMetricGuard) {
                if (lockMetricHasData) {
                    lockMetricHasData = false;
                    submitLockMetric = mLockMetric;
                    mLockMetric = null;
                }
            }
        } finally {
            mLock.unlock();
        }

        if (submitMetricEvent != null) {
            mMetricClient.record(submitMetricEvent);
        }

        if (submitLockMetric != null) {
            mMetricClient.record(submitLockMetric);
        }
    }

    // init metric method, note that this method is not thread safe, the caller should acquire the lock.
    private void initMetric() {

        if (mMetricEvent == null) {
            // Initialize first record timer.
            mFirstRecordTimer = System.nanoTime();
            mMetricEvent = new AggregatedMetricEvent(MINERVA_GROUP_ID, mMetricSchemaMap.get(mMetric));
            addDefaultProperties(mMetricEvent);
        }

        // Recreated after each send that took it, so a new contention event exists before any
        // value is added to it.
        synchronized (sLockMetricGuard) {
            if (mLockMetric == null) {
                mLockMetric = new AggregatedMetricEvent(MINERVA_GROUP_ID, mMetricSchemaMap.get(Metrics.WMCLockContention));
                addDefaultProperties(mLockMetric);
            }

            // Check if this request waits for other requests to finish, if there are some, it means there is lock
            // contention.
            final int lockQueueLength = mLock.getQueueLength();
            if (lockQueueLength > 0) {
                lockMetricHasData = true;
                mLockMetric.addAggregatedLong(Metrics.WMCLockContention.toString(), lockQueueLength, AggregationType.SIMPLE_AVG);
            }
        }
    }

    private void addDefaultProperties(final MetricEvent me) {
        // Every event is tagged with the Droid client type, the region and the originator, so all
        // events from this class share these three properties.
        me.addString(MobileWeblabMetric.ClientType.class.getSimpleName(), MobileWeblabMetric.ClientType.Droid.name());
        me.addString("Region", mRegion);
        me.addString("Originator", mClientIdentifier);
    }
}

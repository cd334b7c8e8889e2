/*
 * Builds one Minerva client per instance and hands it to MobileWeblabMetric objects, so timers and
 * counters recorded here reach the per-metric aggregates that MobileWeblabMetric keeps. Recording
 * is skipped when PlatformWeblabsGlobalState reports Minerva inactive. Aggregated values are sent
 * only after the throttle interval below has passed, and that is checked on each later record
 * call.
 */
package com.amazon.weblab.mobile.metrics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.minerva.client.thirdparty.api.AmazonMinerva;
import com.amazon.minerva.client.thirdparty.api.AmazonMinervaAndroidClientBuilder;
import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.landeza.wholefoodsmarket.minerva.MAPOAuthProvider;
import com.landeza.wholefoodsmarket.minerva.WfmChildProfileVerifier;
import com.landeza.wholefoodsmarket.minerva.WfmUserControlVerifier;

/**
 * Mobile weblabs metric manager which records metrics and submits them to pipeline for
 * further processing.
 */
public class MobileWeblabMetricClient implements IMobileWeblabMetricClient {
    static final String TAG = "MWMC";

    /**
     * In seconds. MetricInfo converts this to nanoseconds and sends an aggregate once more than 30
     * seconds have passed since its first value, so nothing goes out on a timer, only when a later
     * record call checks.
     */
    public static final int ThrottledTimer = 30; // By default, we would send every 30 seconds.

    private final static String REGION = "us-east-1";

    final private Context mContext;

    final private String mClientIdentifier;
    private AmazonMinerva mMetricClient;
    private String mRegion;

    public MobileWeblabMetricClient(final Context context, final String clientIdentifier, final String region) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (clientIdentifier == null || clientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("clientIdentifier cannot be null or empty");
        }

        if (region == null || region.isEmpty()) {
            throw new IllegalArgumentException("region cannot be null or empty");
        }

        mContext = context;
        mClientIdentifier = clientIdentifier;
        mRegion = region;

        // The client is built with the fixed REGION constant, while the region argument is the
        // value attached to each metric as its Region property.
        mMetricClient = AmazonMinervaAndroidClientBuilder.standard(context)
                .withRegion(REGION)
                .withDeviceType(Build.DEVICE)
                .withOAuthProvider(new MAPOAuthProvider(context))
                .withChildProfileVerifier(new WfmChildProfileVerifier())
                .withUserControlVerifier(new WfmUserControlVerifier())
                .build();

        Log.i(TAG, String.format("Minerva client initialized for region %s with client %s", region, clientIdentifier));
    }

    @Override
    public IMobileWeblabMetric startTimer(final Metrics metric) {
        // The returned metric takes its start time in its constructor, and
        // stopAndRecordTimerMetric later records the elapsed milliseconds.
        return new MobileWeblabMetric(metric, mMetricClient, mClientIdentifier, mRegion);
    }

    @Override
    public void recordTimer(final Metrics metric, final double time, final boolean aggregate) {
        // time is in nanoseconds, so 2,500,000 becomes 2.5 ms. With aggregate it joins a running
        // average; otherwise it is sent at once as a single event.
        if (PlatformWeblabsGlobalState.isMinervaActive()) {
            MobileWeblabMetric mobileWeblabMetric = new MobileWeblabMetric(metric, mMetricClient, mClientIdentifier, mRegion);
            mobileWeblabMetric.recordTimer(time, aggregate);
        }
    }

    @Override
    public void recordCounter(final Metrics metric, final int count) {
        if (PlatformWeblabsGlobalState.isMinervaActive()) {
            MobileWeblabMetric mobileWeblabMetric = new MobileWeblabMetric(metric, mMetricClient, mClientIdentifier, mRegion);
            mobileWeblabMetric.recordCounter(count);
        }
    }
}

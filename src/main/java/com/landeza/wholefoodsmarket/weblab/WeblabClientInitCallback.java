/*
 * Reports the outcome of asynchronous weblab client setup. On success it hands the client to
 * WeblabManager, which stores it and posts an initialization event, then records a metric with the
 * elapsed time and a zero failure count. Cancellation or an exception records the same metric with
 * a failure count of one, and logs.
 */
package com.landeza.wholefoodsmarket.weblab;

import android.os.SystemClock;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementation of the IMobileWeblabClient result callback.
 */
public class WeblabClientInitCallback extends CancellableCallback<IMobileWeblabClient> {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeblabClientInitCallback.class);
    private final WeblabManager weblabManager;
    private final MetricsFactory metricsFactory;
    private final MetricEvent metricEvent;

    // Timing data used for the metric event
    private long initClientStartTime;

    /**
     * @param weblabManager Cache of weblab system. Weblab client will be set when returned
     * @param metricsFactory Metrics facility
     */
    public WeblabClientInitCallback(final WeblabManager weblabManager,
                                    final MetricsFactory metricsFactory) {
        this.weblabManager = weblabManager;
        this.metricsFactory = metricsFactory;

        // The event and the start time are both taken at construction, so the timer covers the
        // span from creating this callback to success, not only the task's own run.
        this.metricEvent = this.metricsFactory.createMetricEvent(
                "WfmMobileAndroid-release", "WeblabClientInit");
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // difference taken in onSuccess is never skewed by clock adjustments.
        this.initClientStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCancel() {
        this.metricEvent.addCounter("Failure", 1.0);
        this.metricsFactory.record(this.metricEvent);
        LOGGER.debug("Weblab client initialization canceled.");
    }

    @Override
    public void onSuccess(final IMobileWeblabClient result) {
        // The client is stored first, so subscribers to the success event that setWeblabClient
        // posts already find it set.
        this.weblabManager.setWeblabClient(result);
        long initClientFinishTime = SystemClock.elapsedRealtime();

        // Only the success path adds the timer; the failure paths record the counter alone.
        this.metricEvent.addTimer("Time", initClientFinishTime - this.initClientStartTime);
        this.metricEvent.addCounter("Failure", 0.0);
        this.metricsFactory.record(this.metricEvent);

        LOGGER.debug("Weblab client successfully initialized.");
    }

    @Override
    public void onException(final Exception exp) {
        this.metricEvent.addCounter("Failure", 1.0);
        this.metricsFactory.record(this.metricEvent);

        LOGGER.error("Weblab client initialization encountered exception: ", exp);
    }
}

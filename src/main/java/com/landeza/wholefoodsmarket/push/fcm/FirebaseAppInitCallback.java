/*
 * Reports how Firebase App SDK initialization ended, as metrics and log lines. The start time is
 * taken when the callback is built, so it should be created just before the init task starts, and
 * success records the elapsed time since then. The failure counter gets 1 on cancel or exception
 * and 0 on success, so its average over all attempts gives the failure rate.
 */
package com.landeza.wholefoodsmarket.push.fcm;

import android.os.SystemClock;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseAppInitCallback extends CancellableCallback<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(FirebaseAppInitCallback.class);
    private final MetricsFactory metricsFactory;
    /**
     * Uses elapsedRealtime, a monotonic clock that wall-clock changes do not affect; for example,
     * a callback built at 5000 ms that succeeds at 5320 ms records a timer of 320 ms.
     */
    private final long initStartTime;

    public FirebaseAppInitCallback(MetricsFactory metricsFactory) {
        super();
        this.metricsFactory = metricsFactory;
        this.initStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCancel() {
        MetricsHelper.recordCounter(metricsFactory, "FirebaseAppInitFailure", "Count", 1.0);
        LOGGER.error("Cancelled initializing Firebase App SDK");
    }

    @Override
    public void onSuccess(Void result) {
        long initEndTime = SystemClock.elapsedRealtime();
        long initTotalTime = initEndTime - initStartTime;
        MetricsHelper.recordTimer(metricsFactory, "FirebaseAppInitTime", initTotalTime);
        MetricsHelper.recordCounter(metricsFactory, "FirebaseAppInitFailure", "Count", 0.0);
        LOGGER.debug("Firebase App SDK successfully initialized.");
    }

    @Override
    public void onException(Exception e) {
        MetricsHelper.recordCounter(metricsFactory, "FirebaseAppInitFailure", "Count", 1.0);
        LOGGER.error("Firebase App SDK init encountered exception: ", e);
    }
}

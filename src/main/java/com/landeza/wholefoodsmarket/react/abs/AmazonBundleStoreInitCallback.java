/*
 * Turns the outcome of the async SDK init into metrics and log lines. The clock starts when the
 * callback is built, so the recorded time covers any queueing as well as the init itself. Every
 * outcome writes the same failure counter: 1.0 on cancel or exception and 0.0 on success.
 */
package com.landeza.wholefoodsmarket.react.abs;

import android.os.SystemClock;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.concurrency.CancellableCallback;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback to respond when the Amazon Bundle Store SDK is initialized.
 */
public class AmazonBundleStoreInitCallback extends CancellableCallback<Void> {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(AmazonBundleStoreInitCallback.class);
    private final MetricsFactory metricsFactory;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, which keeps counting through deep sleep and
     * ignores wall-clock changes.
     */
    private long initABSStartTime;

    public AmazonBundleStoreInitCallback(MetricsFactory metricsFactory) {
        this.metricsFactory = metricsFactory;
        initABSStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCancel() {
        MetricsHelper.recordCounter(metricsFactory, "AmazonBundleStoreInitFailure", "Count",
                1.0);
        LOGGER.error("Cancelled initializing Amazon Bundle Store SDK");
    }

    @Override
    public void onSuccess(Void aVoid) {
        final long initEndTime = SystemClock.elapsedRealtime();
        // For example, a start of 12000 and an end of 12450 records a timer value of 450 ms.
        MetricsHelper.recordTimer(metricsFactory, "AmazonBundleStoreInitTime", initEndTime -
                initABSStartTime);
        // The zero sample is written so successful runs also show up in the failure metric, next
        // to the 1.0 samples from failures.
        MetricsHelper.recordCounter(metricsFactory, "AmazonBundleStoreInitFailure", "Count",
                0.0);
        LOGGER.debug("Amazon Bundle Store SDK successfully initialized.");
    }

    @Override
    public void onException(Exception exception) {
        MetricsHelper.recordCounter(metricsFactory, "AmazonBundleStoreInitFailure", "Count",
                1.0);
        LOGGER.error("Amazon Bundle Store SDK init encountered exception: ", exception);
    }
}

/*
 * Base activity for web-view pages that records page-view metrics. onCreate takes the shared
 * metrics factory and clickstream helper from the application instance. onResume counts a view,
 * plus an offline view when there is no network, and marks the start time; onPause records the
 * time spent. Subclasses supply the four metric names.
 */
package com.landeza.wholefoodsmarket;

import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;

import com.amazon.client.metrics.thirdparty.ClickStreamMetricsEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

public abstract class WFMWebViewActivity extends FragmentActivity {

    private long pageViewStartTime;
    protected MetricsFactory metricsFactory;
    protected ClickstreamMetricsHelper clickstreamMetricsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();
        clickstreamMetricsHelper = WFMApplication.wfmInstance.getClickstreamMetricsHelper();
    }

    /**
     * To track time spent on this page
     */
    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the duration. For
        // example, resuming at 5000 ms and pausing at 12500 ms records 7500.
        pageViewStartTime = SystemClock.elapsedRealtime();

        MetricsHelper.recordCounter(metricsFactory, getPageViewMetric(), "Count", 1.0);

        if (!AndroidUtils.hasActiveNetworkConnection(this)) {
            MetricsHelper.recordCounter(metricsFactory, getPageViewOfflineMetric(), "Count", 1.0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long pageViewEndTime = SystemClock.elapsedRealtime();
        MetricsHelper.recordTimer(metricsFactory, getPageViewTimeMetric(), pageViewEndTime - pageViewStartTime);
    }

    protected String getPrimeStatusForMetric() {
        return ClickstreamMetricsHelper.getPrimeStatusForMetric();
    }

    /**
     * Relies on onCreate having set clickstreamMetricsHelper and metricsFactory. The event name is
     * the page load metric with the prime status appended directly, with no separator.
     */
    public void recordPageViewClickstreamMetric(String deviceId){
        String primeStatus = getPrimeStatusForMetric();
        ClickStreamMetricsEvent clickStreamMetricsEvent = clickstreamMetricsHelper.createAppEvent(getPageLoadMetric() + primeStatus, deviceId);
        metricsFactory.record(clickStreamMetricsEvent);
    }

    protected abstract String getPageViewMetric();

    protected abstract String getPageViewOfflineMetric();

    protected abstract String getPageViewTimeMetric();

    protected abstract String getPageLoadMetric();
}

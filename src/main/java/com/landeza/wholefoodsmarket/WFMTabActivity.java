/*
 * Abstract activity that records page metrics for each resume and pause. Each resume records a
 * page-view count, plus an offline count when there is no active network connection. Each pause
 * records the time since the last resume. Subclasses supply the metric names through the four
 * abstract getters. The metrics objects come from the application instance after the superclass
 * has finished injection.
 */
package com.landeza.wholefoodsmarket;

import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.landeza.wholefoodsmarket.metrics.ClickstreamMetricsHelper;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.minerva.ClickStreamConstantsKt;
import com.landeza.wholefoodsmarket.minerva.WfmMinervaManager;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

public abstract class WFMTabActivity extends WFMFragmentActivity {
    protected MetricsFactory metricsFactory;
    protected WfmMinervaManager minervaManager;
    protected ClickstreamMetricsHelper clickstreamMetricsHelper;
    private long pageViewStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs before the getters below read objects from the application instance.
        WFMApplication.wfmInstance.init();
        metricsFactory = WFMApplication.wfmInstance.getMetricsFactory();
        clickstreamMetricsHelper = WFMApplication.wfmInstance.getClickstreamMetricsHelper();
        minervaManager = WFMApplication.wfmInstance.appComponent.getMinervaManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // elapsedRealtime counts time since boot and does not move when the wall clock changes, so
        // the duration computed in onPause stays valid.
        pageViewStartTime = SystemClock.elapsedRealtime();
        MetricsHelper.recordCounter(this.metricsFactory, getPageViewMetric(), "Count", 1.0);
        if (!AndroidUtils.hasActiveNetworkConnection(this)) {
            MetricsHelper.recordCounter(this.metricsFactory, getPageViewOfflineMetric(), "Count", 1.0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long pageViewEndTime = SystemClock.elapsedRealtime();
        // Example: resumed at 10000 ms and paused at 13500 ms gives a timer value of 3500 ms.
        MetricsHelper.recordTimer(this.metricsFactory, getPageViewTimeMetric(), (pageViewEndTime - pageViewStartTime));
    }

    public void recordPageViewClickstreamMetric(String url) {
        String prime = getPrimeStatusForMetric();
        // The prime status text is appended straight after the page-load metric name, with no
        // separator.
        String metricsPageName = getPageLoadMetric() + prime;
        clickstreamMetricsHelper.logAppEvent(metricsPageName, url);
    }

    protected String getPrimeStatusForMetric(){
        return ClickStreamConstantsKt.getPrimeStatusForMetric();
    }

    protected abstract String getPageViewMetric();
    protected abstract String getPageLoadMetric();
    protected abstract String getPageViewOfflineMetric();
    protected abstract String getPageViewTimeMetric();

}

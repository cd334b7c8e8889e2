/*
 * Background job that re-runs application init and counts the run in metrics, but only when the
 * feature manager enables data refresh and the device has a network connection; otherwise it does
 * nothing.
 */
package com.landeza.wholefoodsmarket.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.landeza.wholefoodsmarket.WFMApplication;
import com.landeza.wholefoodsmarket.metrics.MetricsHelper;
import com.landeza.wholefoodsmarket.util.AndroidUtils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WFMJobService extends JobService {
    public static final int JOB_ID = 1;
    /**
     * 12 hours, which is 43,200,000 ms.
     */
    public static final long JOB_INTERVAL = TimeUnit.HOURS.toMillis(12);

    private final static Logger LOGGER = LoggerFactory.getLogger(WFMJobService.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        LOGGER.debug("Starting job");
        final WFMApplication app = WFMApplication.wfmInstance;
        if (app.getFeatureManager().isDataRefreshEnabled() && AndroidUtils.hasActiveNetworkConnection(app)) {
            app.init();
            MetricsHelper.recordCounter(app.getMetricsFactory(), "JobServiceStartJob", "Count", 1.0);
        }

        // Completion is signalled with wantsReschedule false before returning, so the system is
        // not asked to retry this run.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

/*
 * Registers a periodic background job that runs the app's job service with the system job
 * scheduler, then reports success at once.
 */
package com.landeza.wholefoodsmarket.initialize;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.landeza.wholefoodsmarket.service.WFMJobService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules the periodic job service.
 */
public class JobServiceInitializer implements Initializer {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobServiceInitializer.class);

    private Context context;

    public JobServiceInitializer(final Context context) {
        this.context = context;
    }

    @Override
    public void initialize(final InitializerCallback callback) {
        LOGGER.debug("Initializing job service.");

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Uses the fixed job id 1, so scheduling again with that id replaces the earlier job
        // rather than adding a second one. The job recurs at the service's interval and runs only
        // while the device is idle and some network is available.
        jobScheduler.schedule(new JobInfo.Builder(1,
                new ComponentName(context, WFMJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresDeviceIdle(true)
                .setPeriodic(WFMJobService.JOB_INTERVAL)
                .build());

        LOGGER.debug("Job service initialized.");
        callback.onComplete();
    }

    @Override
    public boolean isOneTime() {
        return true;
    }
}

/*
 * Runs one background upload pass when JobScheduler fires the job registered by
 * BackupUploaderScheduler. onStartJob validates the extras and cancels the job if any extra is
 * missing or out of range. It skips runs that come within 30 minutes of scheduling, and otherwise
 * hands the work to a new thread and returns true. That thread uploads through the SushiRecorder
 * for the directory, or cancels the job and re-enables scheduling when no events are ready, and in
 * every case it calls jobFinished.
 */
package com.amazon.mls.sushi.internal.uploader;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.weblab.MlsWeblabs;
import com.amazon.mls.sushi.internal.SushiRecorder;

import java.io.File;

@TargetApi(Build.VERSION_CODES.N)
public class BackupUploaderService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        LogcatProxy.logForAutomation("MLS backup uploader job started");

        // Missing keys read back as null for strings and 0 for numbers, and the checks below turn
        // each of these into a cancelled job.
        final String parentDir = jobParameters.getExtras().getString("PARENT_DIR");
        final String sourceGroup = jobParameters.getExtras().getString("SOURCE_GROUP");
        final long maxStorageBytes = jobParameters.getExtras().getLong("MAX_STORAGE_BYTES");
        final int numberOfThreads = jobParameters.getExtras().getInt("NUMBER_OF_THREADS");
        final long schedulingTime = jobParameters.getExtras().getLong("SCHEDULING_TIME");
        final int jobId = jobParameters.getJobId();

        if (parentDir == null) {
            return cancelJob(jobId, "Cannot execute backup upload because parentDir is null");
        }

        if (sourceGroup == null) {
            return cancelJob(jobId, "Cannot execute backup upload because sourceGroup is null");
        }

        if (maxStorageBytes <= 0) {
            return cancelJob(jobId, "Cannot execute backup upload because maxStorageBytes is <= 0");
        }

        if (numberOfThreads <= 0) {
            return cancelJob(jobId, "Cannot execute backup upload because numberOfThreads is <= 0");
        }

        // Skip runs within 30 minutes of scheduling
        if ((SystemClock.elapsedRealtime() - schedulingTime) < 1800000L) {
            // The false return ends this run without cancelling the periodic job, so it fires
            // again next period; for example, a job scheduled at 10,000,000 ms and started at
            // 11,000,000 ms has a gap of 1,000,000 ms, which is under 1,800,000, so the run is
            // skipped.
            LogcatProxy.logForAutomation("Not executing backup job because it was called to soon after it was scheduled");
            return false;
        }

        // Initialize MlsWeblabs before uploading.
        MlsWeblabs.getInstance(getApplicationContext());

        // The upload runs on its own thread; the true returned below tells JobScheduler the job
        // stays active until jobFinished is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SushiRecorder sushiRecorderInstance = SushiRecorder.getSushiRecorderInstance(
                            new File(parentDir), sourceGroup, maxStorageBytes);

                    if (!sushiRecorderInstance.hasEventsReadyForUpload()) {
                        LogcatProxy.log("Stopping MLS backup uploader because there are no more events to upload.");
                        // Cancelling removes the periodic job, and resetting the flag lets the
                        // next BackupUploaderScheduler.schedule call register it again.
                        cancelJob(jobId);
                        BackupUploaderScheduler.setShouldScheduleBackupUploader(true);
                    } else {
                        sushiRecorderInstance.upload();
                    }

                } finally {
                    LogcatProxy.logForAutomation("MLS backup uploader upload finished");
                    // This runs even if the recorder throws, so the job is always released; false
                    // asks JobScheduler not to retry this run.
                    jobFinished(jobParameters, false);
                }
            }
        }).start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a run stopped by the system is not rescheduled as a retry.
        return false;
    }

    /**
     * Logs, counts and cancels, then returns false so onStartJob can return this value directly to
     * end the run.
     */
    private boolean cancelJob(int jobId, String errorMessage) {
        LogcatProxy.log(LogLevel.ERROR, errorMessage);
        InternalMetrics.logCounter("sushi_backup_uploader_illegal_argument_exception_e");
        cancelJob(jobId);
        return false;
    }

    private void cancelJob(int jobId) {
        JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
        }
    }
}

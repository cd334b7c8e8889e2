/*
 * Registers one periodic Android JobScheduler job per sushi directory, which runs
 * BackupUploaderService in the background. On first use, schedule checks that the device has API
 * level 21 or higher and a JobScheduler service, and caches the result. If the static flag allows
 * it, schedule then cancels and re-registers the job under the hash code of the directory path.
 * The job carries the directory, source group, storage limit, thread count and scheduling time as
 * extras. After a Schedule pass the flag blocks further scheduling until
 * setShouldScheduleBackupUploader(true) reopens it, which BackupUploaderService does when it finds
 * nothing left to upload.
 */
package com.amazon.mls.sushi.internal.uploader;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.configuration.RunSettings;
import com.amazon.mls.core.exceptions.ConfigurationException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;

import java.util.Locale;
import java.util.Random;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackupUploaderScheduler {

    /** Indicate whether BackupUploader must be scheduled or not. */
    private static boolean shouldScheduleBackupUploader = true;

    /**
     * Null until the first completed check, then fixed for the life of the process.
     */
    private static Boolean deviceNotSupported = null;

    /**
     * Schedule BackupUploader to run periodically in the background
     *
     * @param sushiDir where sushi files are located
     * @param sourceGroup name of the data source
     * @return true if BackupUploader was scheduled
     */
    public static synchronized boolean schedule(final String sourceGroup, final String sushiDir) {

        // Returns before the flag is read or changed, so an unsupported device leaves the pending
        // schedule request in place.
        if (deviceNotSupported()) {
            return false;
        }

        switch (getSchedulerAction()) {
            case Unschedule:
                cancelSchedule(sushiDir.hashCode());
                return false;
            case Schedule:
                // The job id is the directory path's hash code, so this cancel removes any job
                // registered earlier for the same directory before the new one, with a fresh
                // random period and scheduling time, is added.
                cancelSchedule(sushiDir.hashCode());
                scheduleJob(sushiDir, sourceGroup);
                shouldScheduleBackupUploader = false;
                return true;
            default:
                return false;
        }
    }

    private static SchedulerAction getSchedulerAction() {
        if (shouldScheduleBackupUploader) {
            return SchedulerAction.Schedule;
        } else {
            return SchedulerAction.Skip;
        }
    }

    /**
     * The extras stored here are the keys BackupUploaderService reads back, so renaming one here
     * needs the same change there.
     */
    private static void scheduleJob(String sushiDir, String sourceGroup) {

        RunSettings runSettings = MlsLogger.getMlsConfig().getRunSettings();
        Context context = runSettings.getContext();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(
                context.getApplicationContext(), BackupUploaderService.class);

        PersistableBundle extras = new PersistableBundle();

        extras.putString("PARENT_DIR", sushiDir);
        extras.putString("SOURCE_GROUP", sourceGroup);
        extras.putLong("MAX_STORAGE_BYTES", runSettings.getMaxStorageSizeBytes());
        extras.putInt("NUMBER_OF_THREADS", runSettings.getNumberOfThreads());
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes; the service
        // compares against this same clock to skip runs in the first 30 minutes.
        extras.putLong("SCHEDULING_TIME", SystemClock.elapsedRealtime());

        // Period is randomized between 30 and 90 minutes
        JobInfo jobInfo = new JobInfo.Builder(sushiDir.hashCode(), componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(new Random().nextInt(3600000) + 1800000)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setExtras(extras)
                .build();

        // A null scheduler and a non-success result are counted under the same failure metric;
        // neither is reported back to schedule.
        if (jobScheduler != null) {
            int resultCode = jobScheduler.schedule(jobInfo);
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                LogcatProxy.logForAutomation("Successfully scheduled upload job; sourceGroup: " + sourceGroup + "; sushiDir: " + sushiDir);
            } else {
                LogcatProxy.log(LogLevel.ERROR, "Failed to schedule upload job; sourceGroup: " + sourceGroup + "; sushiDir: " + sushiDir);
                InternalMetrics.logCounter("sushi_backup_uploader_schedule_failed_e");
            }
        } else {
            InternalMetrics.logCounter("sushi_backup_uploader_schedule_failed_e");
        }
    }

    /**
     * A missing scheduler service makes this a no-op.
     */
    private static void cancelSchedule(int jobId) {
        Context context = MlsLogger.getMlsConfig().getRunSettings().getContext();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            LogcatProxy.log("Unschedule BackupUploader for MLS with jobId: " + jobId);
            jobScheduler.cancel(jobId);
        }
    }

    private static boolean deviceNotSupported() {

        // Both checks below always run, and either one marks the device unsupported.
        if (deviceNotSupported == null) {

            RunSettings runSettings;
            try {
                runSettings = MlsLogger.getMlsConfig().getRunSettings();
            } catch (ConfigurationException e) {
                LogcatProxy.log(LogLevel.WARN, "Cannot check if device is supported because MLS runSettings are not set");
                // Returns without caching, so a later call checks again once the configuration is
                // set.
                return true;
            }

            Context context = runSettings.getContext();
            // Starts as supported, and the two checks below can only switch it to unsupported.
            deviceNotSupported = false;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                LogcatProxy.log(String.format(Locale.US, "MLS BackupUploader is not supported on devices " +
                        "running API level (%d). Level 21 or more required.", Build.VERSION.SDK_INT));
                deviceNotSupported = true;
            }

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler == null) {
                LogcatProxy.log(LogLevel.ERROR, "Failed to get reference to Job Scheduler Service");
                deviceNotSupported = true;
            }
        }

        return deviceNotSupported;
    }

    /** Sets whether the next call to schedule should schedule the job. */
    public static synchronized void setShouldScheduleBackupUploader(boolean shouldScheduleJob) {
        shouldScheduleBackupUploader = shouldScheduleJob;
    }

    private enum SchedulerAction {Schedule, Unschedule, Skip}
}

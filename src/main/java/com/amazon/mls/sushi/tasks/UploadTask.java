/*
 * Runs one upload per scheduled run: it waits up to ten seconds for the uploader future, then
 * calls upload on the result. Every failure stays inside execute, where it is logged and counted,
 * so the next scheduled run still happens.
 */
package com.amazon.mls.sushi.tasks;

import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.processing.Task;

import java.util.concurrent.TimeUnit;

/**
 * Scheduled task that uploads the events written so far, once the uploader is initialized.
 */
public class UploadTask extends Task {
    // How long to wait for the uploader to become available.
    private static final long TIMEOUT_SECONDS = 10L;

    private final CompletableFuture<Uploader> uploaderFuture;

    public UploadTask(final CompletableFuture<Uploader> uploaderFuture) {
        this.uploaderFuture = uploaderFuture;
    }

    /**
     * Nothing escapes this method: an exception would make the scheduler cancel the later runs.
     */
    @Override
    public void execute() {
        try {
            // This blocks the scheduler thread for up to TIMEOUT_SECONDS. If the future is not
            // done by then, get throws, and the Throwable branch skips this run.
            final Uploader uploader = uploaderFuture.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // A future completed with null means no uploader exists; this case has its own
            // counter, apart from failures.
            if (uploader == null) {
                // The initialization task failed to create the recorder.
                LogcatProxy.log(LogLevel.ERROR, "Sushi upload task has no uploader; skipping the upload.");
                InternalMetrics.logCounter("sushi_upload_task_no_uploader_w", 1);
                return;
            }
            uploader.upload();
        } catch (InterruptedException e) {
            // Setting the flag again lets the thread's owner see the interrupt that get consumed.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            LogcatProxy.log(LogLevel.ERROR, "Uncaught MLS Sushi exception for UploadTask.", t);
            InternalMetrics.logCounter("sushi_upload_task_uncaught_e", 1);
        }
    }
}

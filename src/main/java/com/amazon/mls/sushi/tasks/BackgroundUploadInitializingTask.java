/*
 * Registers a process lifecycle listener that, on each move to background, queues a task on the
 * given executor. That task waits for the uploader future and then calls upload(). If
 * ProcessLifecycleTracker has no instance, nothing is registered and no background upload ever
 * happens.
 */
package com.amazon.mls.sushi.tasks;

import com.amazon.mls.core.processing.Task;
import com.amazon.mls.core.processing.TaskExecutor;
import com.amazon.mls.sushi.internal.background.ProcessLifecycleTracker;

/**
 * hooks a listener for going to background. When the app goes to background,
 * the uploader's upload() will be called on the executor.
 */
public class BackgroundUploadInitializingTask extends Task {

    private CompletableFuture<Uploader> sushiUploader;
    private TaskExecutor mlsExecutor;

    public BackgroundUploadInitializingTask(CompletableFuture<Uploader> uploader, TaskExecutor backgroundThreadExecutor) {
        sushiUploader = uploader;
        mlsExecutor = backgroundThreadExecutor;
    }

    @Override
    public void execute() {
        hookBackupUploader();
    }

    private void hookBackupUploader() {
        final ProcessLifecycleTracker processLifecycleTracker = ProcessLifecycleTracker.getInstance();
        if (processLifecycleTracker != null) {
            processLifecycleTracker.addProcessLifecycleListener(new ProcessLifecycleTracker.LifecycleListener() {
                @Override
                public void onForeground() {
                    // no-op
                }

                @Override
                public void onBackground() {
                    // Each background event submits a new task, so repeated trips to the
                    // background can queue several uploads.
                    mlsExecutor.execute(new Task() {
                        public void execute() {
                            try {
                                // get() blocks with no timeout until the future is completed, so
                                // this executor thread waits for initialization to finish. A null
                                // uploader skips the upload.
                                final Uploader uploader = sushiUploader.get();
                                if (uploader != null) {
                                    uploader.upload();
                                }
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag cleared by the blocking get, so the
                                // executor thread can still see it.
                                Thread.currentThread().interrupt();
                            }
                        }
                    });
                }
            });
        }
    }
}

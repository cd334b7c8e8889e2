package com.amazon.mls.sushi;

import com.amazon.mls.core.BaseLogger;
import com.amazon.mls.core.Priority;
import com.amazon.mls.sushi.tasks.BackgroundUploadInitializingTask;
import com.amazon.mls.sushi.tasks.CompletableFuture;
import com.amazon.mls.sushi.tasks.InitializationTask;
import com.amazon.mls.sushi.tasks.UploadTask;
import com.amazon.mls.sushi.tasks.Uploader;
import com.amazon.mls.sushi.tasks.WriteTask;
import com.amazon.mls.sushi.tasks.Writer;

/**
 * Sushi Logger Implementation.
 *
 * <p>SushiLogger writes SushiEvents to disk and uploads them on a scheduler.
 * SushiLogger can be used as is and it does not need to be extended or its methods overwritten.
 * </p>
 */
public class SushiLogger extends BaseLogger {
    private CompletableFuture<Uploader> sushiUploader;
    private CompletableFuture<Writer> sushiWriter;

    /**
     * Default Sushi Logger Constructor, initializes the SushiLogger and Scheduler with given SushiLoggerConfig.
     *
     * @param loggerConfig the input logger configuration that defines SushiLogger behavior
     * @param defaultPriority default priority
     */
    public SushiLogger(final SushiLoggerConfig loggerConfig, final Priority defaultPriority) {
        super();
        // Checked before any task is queued so a null config fails here rather than on a
        // background thread.
        validateParameters(loggerConfig);

        // Both futures exist before the tasks that complete or consume them are queued.
        sushiUploader = new CompletableFuture<Uploader>();
        sushiWriter = new CompletableFuture<Writer>();

        //Initialize Sushi Logger.
        getTaskExecutor().execute(new InitializationTask(sushiWriter, sushiUploader, loggerConfig, defaultPriority));

        //Start upload task on a scheduler.
        getTaskScheduler().schedule(new UploadTask(sushiUploader), defaultPriority);

        //Initialize the Sushi uploader in the background.
        getTaskExecutor().execute(new BackgroundUploadInitializingTask(sushiUploader, getTaskExecutor()));

    }

    /**
     * Log a SushiEvent.
     *
     * @param event {@link SushiEvent} to be logged and uploaded.
     */
    public void log(final SushiEvent event) {
        // Writing happens on the executor; the event waits on the writer future, so events logged
        // before initialization finishes are not lost as long as it completes.
        getTaskExecutor().execute(new WriteTask(sushiWriter, event));
    }

    private void validateParameters(final SushiLoggerConfig loggerConfig) {
        if (loggerConfig == null) {
            throw new IllegalArgumentException("SushiConfig cannot be null.");
        }
    }
}

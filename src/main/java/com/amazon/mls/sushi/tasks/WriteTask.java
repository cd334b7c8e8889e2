/*
 * Writes one event through the recorder once initialization has published it, waiting at most ten
 * seconds. Any failure is logged and counted instead of thrown.
 */
package com.amazon.mls.sushi.tasks;

import com.amazon.mls.core.Event;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.processing.Task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class WriteTask extends Task {
    // How long to wait for the writer to become available.
    private static final long TIMEOUT_SECONDS = 10L;

    private Future<Writer> writerFuture;
    private Event message;

    public WriteTask(final CompletableFuture<Writer> writerFuture, final Event message) {
        this.writerFuture = writerFuture;
        this.message = message;
    }

    public void execute() {
        try {
            // Blocks this executor thread until the writer future is completed or the timeout
            // passes. A TimeoutException is not in the first catch, so the catch-all counts it as
            // sushi_write_task_uncaught_e.
            Writer writer = writerFuture.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            writer.write(message);
        } catch (InterruptedException | ExecutionException e) {
            LogcatProxy.log(LogLevel.ERROR, "Sushi write task failed.", e);
            InternalMetrics.logCounter("sushi_write_task_failed_w", 1);
        } catch (Throwable t) {
            LogcatProxy.log(LogLevel.ERROR, "Uncaught MLS Sushi exception for WriteTask.", t);
            InternalMetrics.logCounter("sushi_write_task_uncaught_e", 1);
        }
    }
}

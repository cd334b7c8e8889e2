/*
 * Creates the shared SushiRecorder on a worker thread and publishes it through the writer and
 * uploader futures that other tasks wait on. The recorder lives in a "sushi_normal" folder under
 * the configured parent directory and is capped by the run settings' storage limit. In test runs
 * its source group can be replaced. Both futures end up completed in every case, so threads
 * waiting on them are released even when creation fails.
 */
package com.amazon.mls.sushi.tasks;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.Priority;
import com.amazon.mls.core.configuration.RunSettings;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.processing.Task;
import com.amazon.mls.sushi.SushiLoggerConfig;
import com.amazon.mls.sushi.internal.SushiRecorder;
import com.amazon.mls.sushi.internal.util.FileUtils;
import com.amazon.mls.sushi.internal.util.TestUtils;

import java.io.File;
import java.util.Locale;

public class InitializationTask extends Task {
    private static final String SUSHI_DIR = "sushi_normal";
    private final CompletableFuture<Writer> writerFuture;
    private final CompletableFuture<Uploader> uploaderFuture;
    private SushiLoggerConfig sushiConfig;
    private final Priority priority;

    public InitializationTask(CompletableFuture<Writer> writer, CompletableFuture<Uploader> uploader, SushiLoggerConfig sushiConfig, Priority priority) {
        writerFuture = writer;
        uploaderFuture = uploader;
        this.sushiConfig = sushiConfig;
        this.priority = priority;
    }

    @Override
    public void execute() {
        LogcatProxy.logForAutomation("Executing Sushi InitializationTask...");

        SushiRecorder sushiRecorder = null;
        try {
            File parentDir = FileUtils.getChildPath(sushiConfig.getParentDir(), SUSHI_DIR);
            final RunSettings runSettings = MlsLogger.getMlsConfig().getRunSettings();
            String testSourceGroup = TestUtils.getTestSourceGroup(runSettings.getContext());
            // When a test source group is reported, the config is replaced with one that uses that
            // group but the same parent directory. The parentDir computed above therefore stays
            // valid, and getSushiConfig returns the replacement.
            if (testSourceGroup != null) {
                sushiConfig = new SushiLoggerConfig(testSourceGroup, sushiConfig.getParentDir());
            }

            sushiRecorder = SushiRecorder.getSushiRecorderInstance(parentDir, sushiConfig.getSourceGroup(), runSettings.getMaxStorageSizeBytes());
            if (runSettings.isBetaBuild()){
                // The priority name is lowercased with the US locale to fill %s, which gives
                // counter names of the form sushi_init_task_success_<priority>_d.
                InternalMetrics.logCounter(String.format(Locale.US, "sushi_init_task_success_%s_d", this.priority.name().toLowerCase(Locale.US)), 1);
            }
        } catch (Throwable t) {
            // the futures are still completed below, with a null recorder if it could not be created
            LogcatProxy.log(LogLevel.ERROR, "Uncaught MLS Sushi exception for InitializationTask.", t);
            InternalMetrics.logCounter("sushi_init_task_uncaught_e", 1);
        } finally {
            // The same object goes to both futures, so writing and uploading share one recorder.
            // complete has no effect on a future that already holds a value.
            final SushiRecorder safeRecorder = sushiRecorder;
            writerFuture.complete(safeRecorder);
            uploaderFuture.complete(safeRecorder);
            LogcatProxy.logForAutomation("Finished executing Sushi InitializationTask");
        }
    }

    SushiLoggerConfig getSushiConfig() {
        return sushiConfig;
    }
}

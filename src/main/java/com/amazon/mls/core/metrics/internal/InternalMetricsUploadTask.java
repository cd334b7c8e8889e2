package com.amazon.mls.core.metrics.internal;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.configuration.Region;
import com.amazon.mls.core.exceptions.ClientSideException;
import com.amazon.mls.core.exceptions.ServerSideException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.core.metrics.InternalMetrics;
import com.amazon.mls.core.network.JSONUploader;
import com.amazon.mls.core.network.SushiEndpoint;
import com.amazon.mls.core.processing.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalMetricsUploadTask extends Task {

    /**
     * Upper limit on counters per request; larger lists are sent in slices of this size.
     */
    private static final int SUSHI_MAX_EVENTS = 500;

    private static final String SUSHI_SOURCE_GROUP = "com.amazon.eel.mls.pmet.nexus";
    private JSONUploader uploader;

    public InternalMetricsUploadTask() {
        uploader = new JSONUploader(SUSHI_SOURCE_GROUP);
        LogcatProxy.log("Created upload task with source group " + SUSHI_SOURCE_GROUP);
    }

    /**
     * Performs the upload to Sushi
     */
    @Override
    public void execute() {
        LogcatProxy.log("Executing upload task with source group " + SUSHI_SOURCE_GROUP);

        // The queue is drained before uploading, so counters in a failed upload are lost and are
        // not retried.
        List<Counter> countersToUpload = InternalMetrics.getCountersAndDelete();
        if (countersToUpload.size() > 0) {
            // The batch size is read before this counter is added, so it counts only the logged
            // counters. It is grouped with them and uploaded as part of the batch.
            countersToUpload.add(new Counter("core_internal_metrics_batch_size_d", countersToUpload.size()));
            Map<SushiEndpoint, List<Counter>> regionToCounterMap = groupCountersByRegion(countersToUpload);
            // Walking the enum keeps the upload order stable across regions, unlike iterating the
            // HashMap.
            for (SushiEndpoint region : SushiEndpoint.values()) {
                if (regionToCounterMap.containsKey(region)) {
                    uploadCounters(regionToCounterMap.get(region), region);
                }
            }
        } else {
            LogcatProxy.logForAutomation("No internal counters to upload.");
        }
        LogcatProxy.log("Finished executing upload task with source group " + SUSHI_SOURCE_GROUP);
    }

    /**
     * Uploads a list of metrics to a region.
     * Assumes that {@code countersToUpload} contains counters collected in a single region.
     *
     * @param countersToUpload the counters to upload
     * @param region the endpoint to upload them to
     */
    private void uploadCounters(List<Counter> countersToUpload, SushiEndpoint region) {
        // The total number of requests we have to break our events into
        int requestCount = (int) Math.ceil((double) countersToUpload.size() / SUSHI_MAX_EVENTS);

        for (int i = 0; i < requestCount; i++) {
            // This is the exclusive end index. For 1200 counters the slices are 0-500, 500-1000
            // and 1000-1200.
            int numCountersToUpload = Math.min(countersToUpload.size(), (i + 1) * SUSHI_MAX_EVENTS);
            String formattedCounters = SushiSerializer.formatCounters(countersToUpload.subList(i * SUSHI_MAX_EVENTS, numCountersToUpload));

            // This logs the size of the whole regional list, not the size of the current slice.
            LogcatProxy.log("Attempting to upload " + String.valueOf(countersToUpload.size()) + " events to Sushi endpoint " + region.getEndpoint());
            try {
                // A false return and an exception are both only logged, and the remaining slices
                // are still attempted.
                if (uploader.uploadString(formattedCounters, region)) {
                    LogcatProxy.logForAutomation("Upload of internal metrics successful");
                } else {
                    LogcatProxy.log(LogLevel.WARN, "Upload of internal metrics failed");
                }
            } catch (ServerSideException | ClientSideException e) {
                // If upload of this dataset fails, just log and move on
                LogcatProxy.log("Upload of internal metrics failed", e);
            }
        }
    }

    /**
     * Takes in a list of metrics and splits them into sublists based on region
     *
     * @param allCounters the list of all metrics to be uploaded
     * @return a map of region to metrics belonging to that region
     */
    private static Map<SushiEndpoint, List<Counter>> groupCountersByRegion(List<Counter> allCounters) {
        Map<SushiEndpoint, List<Counter>> regionToCounterMap = new HashMap<>();

        for (Counter counter : allCounters) {
            String marketplaceId = counter.getObfMarketplaceId();
            // Matches the null fallback in SushiSerializer, so grouping and payload use the same
            // marketplace.
            if (marketplaceId == null) {
                // If it's null, we'll use the marketplace ID of the currently installed app.
                marketplaceId = MlsLogger.getMlsConfig().getAppContext().getMarketplaceId();
            }

            Region marketplaceRegion = Region.getRegionFromMarketplace(marketplaceId);
            SushiEndpoint region = SushiEndpoint.getEndpointFromRegion(marketplaceRegion);

            // Each region's list keeps the counters in their original order.
            if (!regionToCounterMap.containsKey(region)) {
                regionToCounterMap.put(region, new ArrayList<Counter>());
            }

            regionToCounterMap.get(region).add(counter);
        }

        return regionToCounterMap;
    }
}

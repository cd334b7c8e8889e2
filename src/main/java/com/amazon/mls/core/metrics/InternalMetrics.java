package com.amazon.mls.core.metrics;

import com.amazon.mls.core.BaseLogger;
import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.Priority;
import com.amazon.mls.core.configuration.RunSettings;
import com.amazon.mls.core.configuration.RunSettingsListener;
import com.amazon.mls.core.metrics.internal.Counter;
import com.amazon.mls.core.metrics.internal.InternalMetricsUploadTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility class for sending in-memory MLS internal metrics to Sushi.
 * For usage by MLS internal code only.
 */
public class InternalMetrics extends BaseLogger {
    /**
     * Created when the class loads, before the static block runs, so the listener below can use
     * it.
     */
    private static final InternalMetrics INSTANCE = new InternalMetrics();

    // We are capping how many counters this feature keeps in memory
    private static final int maxEventsToKeepInMemory = 5000;
    /**
     * Volatile because getCountersAndDelete swaps in a new list; all mutation still happens under
     * the class lock.
     */
    private static volatile List<Counter> counters = new LinkedList<>();

    /** This listener will make sure the upload task is scheduled */
    static {
        // Runs once at class load, so MlsLogger must already have a config at that point or class
        // initialization fails.
        MlsLogger.getMlsConfig().addRunSettingsListener(new RunSettingsListener() {
            @Override
            public void onRunSettingsSet(RunSettings runSettings) {
                // We won't actually do anything with the run settings; we just want to kick off an upload job
                // whenever the run settings are set
                INSTANCE.getTaskScheduler().schedule(new InternalMetricsUploadTask(), Priority.NORMAL);
            }
        });
    }

    /**
     * Add a single counter value to memory.
     * @param counterName The metric name. Should follow PMET naming conventions for best results.
     * @param value The counter value for this datapoint.
     */
    public static synchronized void logCounter(String counterName, long value) {
        // Equality is enough because this synchronized method adds exactly one counter per call.
        // The first list is a LinkedList, so remove(0) is cheap; after a swap it is an ArrayList
        // and remove(0) shifts every element.
        if (counters.size() == maxEventsToKeepInMemory) {
            counters.remove(0); // remove the oldest event to make space for the newer ones
        }

        // Counter reads the marketplace ID and timestamp now, so each counter keeps the context
        // that was current when it was logged.
        counters.add(new Counter(counterName, value));
    }

    /**
     * Add a single counter value to memory.
     * @param counterName The metric name. Should follow PMET naming conventions for best results.
     */
    public static void logCounter(String counterName) {
        logCounter(counterName, 1);
    }

    /**
     * Return the current counter queue and replace it with an empty one.
     * Used by the upload task.
     *
     * @return the counters collected so far
     */
    public static synchronized List<Counter> getCountersAndDelete() {
        // The caller takes ownership of the old list; later counters go to the new one, so nothing
        // is uploaded twice.
        List<Counter> result = counters;
        counters = new ArrayList<>();
        return result;
    }
}

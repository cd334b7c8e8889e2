package com.amazon.client.metrics.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device-metrics SDK's event (the SDK is not served): counters, timers (in
 * milliseconds) and strings of one program and source, written to the log when recorded
 * ({@link MetricsFactory}).
 */
public class MetricEvent {

    private final String program;
    private final String source;
    private final Map<String, Double> counters = new LinkedHashMap<>();
    private final Map<String, Double> timers = new LinkedHashMap<>();
    private final Map<String, Long> runningTimers = new LinkedHashMap<>();
    private final Map<String, String> strings = new LinkedHashMap<>();

    public MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    /** Sets the counter to the value. */
    public synchronized void addCounter(String name, double value) {
        counters.put(name, value);
    }

    /** Adds the value to the counter. */
    public synchronized void incrementCounter(String name, double value) {
        Double counter = counters.get(name);
        counters.put(name, counter == null ? value : counter + value);
    }

    public synchronized void addTimer(String name, double milliseconds) {
        timers.put(name, milliseconds);
    }

    public synchronized void startTimer(String name) {
        runningTimers.put(name, System.nanoTime());
    }

    /** Records the time since {@link #startTimer}; a timer never started is ignored. */
    public synchronized void stopTimer(String name) {
        Long start = runningTimers.remove(name);
        if (start != null) {
            timers.put(name, (System.nanoTime() - start) / 1e6);
        }
    }

    public synchronized void removeTimer(String name) {
        runningTimers.remove(name);
        timers.remove(name);
    }

    public synchronized void addString(String name, String value) {
        strings.put(name, value);
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " counters=" + counters + " timers=" + timers + " strings=" + strings;
    }
}

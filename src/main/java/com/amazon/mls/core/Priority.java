/*
 * Each constant pairs a period with its unit, and callers combine the two. For example, NORMAL
 * gives 5 and MINUTES, which is 300 seconds.
 */
package com.amazon.mls.core;

import java.util.concurrent.TimeUnit;

/**
 * How often the scheduled tasks of a logger run, e.g. its uploads. Each period is at least the
 * initial delay of {@link MlsCore}, 15 seconds.
 */
public enum Priority {
    /** Every five minutes: internal metrics. */
    NORMAL(5, TimeUnit.MINUTES),
    /** Every minute: events that should reach the backend soon. */
    ULTRA(1, TimeUnit.MINUTES);

    /**
     * A count of timeUnit between runs, not a rate per unit.
     */
    private final long frequency;
    private final TimeUnit timeUnit;

    Priority(final long frequency, final TimeUnit timeUnit) {
        this.frequency = frequency;
        this.timeUnit = timeUnit;
    }

    /**
     * @return the period, in {@link #getTimeUnit()}
     */
    public long getFrequency() {
        return frequency;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}

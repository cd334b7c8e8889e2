package com.amazon.weblab.mobile.settings;

import java.util.concurrent.TimeUnit;

/**
 * A length of time in a given unit, e.g. a time to live.
 */
public final class Interval {
    private final long mDuration;
    private final TimeUnit mUnit;

    public Interval(final long duration, final TimeUnit unit) {
        mDuration = duration;
        mUnit = unit;
    }

    /**
     * @return the interval in the given unit, truncated, e.g. 90 seconds in minutes is 1
     */
    public long convertTo(final TimeUnit unit) {
        return unit.convert(mDuration, mUnit);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(convertTo(TimeUnit.NANOSECONDS)).hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Interval
                && ((Interval) obj).convertTo(TimeUnit.NANOSECONDS) == convertTo(TimeUnit.NANOSECONDS);
    }
}

/*
 * The serialized name is kept apart from the constant's name, so a constant can be renamed without
 * changing what is sent.
 */
package com.amazon.mls.core.metrics.internal;

/**
 * Units of a PMET metric, with the names the metric backend expects.
 */
public enum MetricUnit {
    Count("Count");

    private final String name;

    MetricUnit(final String name) {
        this.name = name;
    }

    /**
     * @return the unit's name as it is serialized
     */
    public String getName() {
        return name;
    }
}

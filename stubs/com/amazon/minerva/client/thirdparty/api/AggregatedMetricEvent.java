package com.amazon.minerva.client.thirdparty.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Minerva SDK's aggregated event (the SDK is not served): each value added under
 * a name is summed or averaged with the earlier ones.
 */
public class AggregatedMetricEvent extends MetricEvent {

    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Double> sums = new HashMap<>();

    public AggregatedMetricEvent(String groupId, String schemaId) {
        super(groupId, schemaId);
    }

    public synchronized void addAggregatedDouble(String name, double value, AggregationType type) {
        int count = counts.merge(name, 1, Integer::sum);
        double sum = sums.merge(name, value, Double::sum);
        values.put(name, type == AggregationType.SIMPLE_AVG ? sum / count : sum);
    }

    public synchronized void addAggregatedLong(String name, long value, AggregationType type) {
        addAggregatedDouble(name, value, type);
    }
}

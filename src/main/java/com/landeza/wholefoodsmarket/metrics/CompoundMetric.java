/*
 * Records each timer and counter twice: under the plain name on the prefixed event and, when a
 * second event is present, under the name joined to the prefix by a dot.
 */
package com.landeza.wholefoodsmarket.metrics;

import com.amazon.client.metrics.thirdparty.MetricEvent;

import javax.annotation.CheckForNull;

public class CompoundMetric {
    @CheckForNull private final MetricEvent metricEvent;
    private final MetricEvent prefixedMetricEvent;
    private final String prefix;

    public CompoundMetric(@CheckForNull MetricEvent metricEvent, MetricEvent prefixedMetricEvent, String prefix) {
        this.metricEvent = metricEvent;
        this.prefixedMetricEvent = prefixedMetricEvent;
        this.prefix = prefix;
    }

    public void startTimer(String name) {
        if (metricEvent != null) {
            metricEvent.startTimer(prefixedMetricName(name));
        }
        prefixedMetricEvent.startTimer(name);
    }

    public void stopTimer(String name) {
        if (metricEvent != null) {
            metricEvent.stopTimer(prefixedMetricName(name));
        }
        prefixedMetricEvent.stopTimer(name);
    }

    public void addCounter(String name, double value) {
        if (metricEvent != null) {
            metricEvent.addCounter(prefixedMetricName(name), value);
        }
        prefixedMetricEvent.addCounter(name, value);
    }

    private String prefixedMetricName(String name) {
        // Example: prefix "Home" and name "load" give "Home.load"; stopTimer must receive the same
        // name as startTimer so both events stop the timer they started.
        return String.format("%s.%s", prefix, name);
    }
}

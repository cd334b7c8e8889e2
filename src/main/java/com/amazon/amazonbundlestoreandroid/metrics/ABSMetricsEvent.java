/*
 * Holds one metrics event before it is recorded: an event name, a component, optional custom,
 * counter and timer maps, a priority and the creation time. getComponentName folds the name and
 * selected custom entries into one text label, and toString dumps everything for logging. The maps
 * are kept by reference, so changes to a map after it is set still show up when the event is read.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

import com.amazon.client.metrics.thirdparty.Priority;

import java.util.Map;

public class ABSMetricsEvent {
    private String eventName;
    private String componentName;
    private Map<String, Double> timerEntries;
    private Map<String, Double> counterEntries;
    private Priority priority;
    private long eventDate;
    private Map<String, Object> customEntries;

    public long getEventDate() {
        return eventDate;
    }

    /**
     * Priority defaults to HIGH, and the timestamp is the wall-clock milliseconds at construction,
     * not at recording.
     */
    public ABSMetricsEvent(String _eventName, String _componentName) {
        priority = Priority.HIGH;
        eventName = _eventName;
        componentName = _componentName;
        eventDate = System.currentTimeMillis();
    }

    public Map<String, Double> getCounterEntries() {
        return counterEntries;
    }

    /**
     * Counter, timer and priority setters return this so calls can be chained; setCustomEntries
     * does not.
     */
    public ABSMetricsEvent setCounterEntries(Map<String, Double> counterEntries) {
        this.counterEntries = counterEntries;
        return this;
    }

    public Map<String, Double> getTimerEntries() {
        return timerEntries;
    }

    public ABSMetricsEvent setTimerEntries(Map<String, Double> timerEntries) {
        this.timerEntries = timerEntries;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    public ABSMetricsEvent setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public String getComponentName() {
        StringBuilder builder = new StringBuilder(componentName);
        if (customEntries != null) {
            builder.append("@");
            builder.append("eventName");
            builder.append(":");
            builder.append(eventName);
            builder.append("@");
            builder.append("appId");
            builder.append(":");
            // A missing key yields null from the map, which StringBuilder writes as the text null.
            builder.append(customEntries.get(ABSMetricsConstants.EventConstants.APP_ID));
            builder.append("@");
            builder.append("envId");
            builder.append(":");
            builder.append(customEntries.get(ABSMetricsConstants.EventConstants.ENV_ID));
            builder.append("@");
            builder.append("bundleId");
            builder.append(":");
            builder.append(customEntries.get(ABSMetricsConstants.EventConstants.BUNDLE_ID));
            builder.append("@");
            builder.append("bundleVersion");
            builder.append(":");
            builder.append(customEntries.get(ABSMetricsConstants.EventConstants.BUNDLE_VERSION));
            // The error pair is added only when TYPE is present, so events without a TYPE entry
            // carry no errorType or errorMessage.
            if (customEntries.get(ABSMetricsConstants.EventConstants.TYPE) != null) {
                builder.append("@");
                builder.append("errorType");
                builder.append(":");
                builder.append(customEntries.get(ABSMetricsConstants.EventConstants.TYPE));
                builder.append("@");
                builder.append("errorMessage");
                builder.append(":");
                builder.append(customEntries.get(ABSMetricsConstants.EventConstants.ERROR_MESSAGE));
            }
        }
        return builder.toString();
    }

    public Map<String, Object> getCustomEntries() {
        return customEntries;
    }

    public void setCustomEntries(Map<String, Object> customEntries) {
        this.customEntries = customEntries;
    }

    @Override
    public String toString() {
        // Custom, counter and timer entries print one key=value per line in map iteration order,
        // followed by the component label.
        return eventName + "\n" + mapToString(customEntries) + mapToString(counterEntries)
                + mapToString(timerEntries) + "\n" + getComponentName();
    }

    private String mapToString(Map map) {
        StringBuilder builder = new StringBuilder();
        if (map != null) {
            for (Object key : map.keySet()) {
                builder.append("");
                builder.append(key);
                builder.append("=");
                builder.append(map.get(key));
                builder.append("\n");
            }
        }
        return builder.toString();
    }
}

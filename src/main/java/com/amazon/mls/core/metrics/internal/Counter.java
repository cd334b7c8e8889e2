/*
 * Holds one metric datapoint: its name, value, unit and weight, plus the marketplace id read from
 * the MLS app context and a UTC creation time, both captured in the constructor. The shorter
 * constructors chain down with unit Count and weight 1, and fields are only read through getters
 * afterward.
 */
package com.amazon.mls.core.metrics.internal;

import com.amazon.mls.core.MlsLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class representing a PMET metric
 */
public class Counter {
    private static final int DEFAULT_METRIC_WEIGHT = 1;
    private static final MetricUnit DEFAULT_METRIC_UNIT = MetricUnit.Count; // for simplicity, we are usually incrementing by 1

    private String counterName;
    private long counterValue;
    private MetricUnit metricUnit;
    private long metricWeight;

    private String obfMarketplaceId;
    private String createdAt;

    public Counter(String counterName, long counterValue) {
        this(counterName, counterValue, DEFAULT_METRIC_UNIT);
    }

    public Counter(String counterName, long counterValue, MetricUnit unit) {
        this(counterName, counterValue, unit, DEFAULT_METRIC_WEIGHT);
    }

    public Counter(String counterName, long counterValue, MetricUnit unit, long weight) {
        this.counterName = counterName;
        this.counterValue = counterValue;
        this.metricUnit = unit;
        this.metricWeight = weight;

        // Marketplace id and timestamp reflect the moment the counter is built, not when it is
        // later serialized or uploaded.
        obfMarketplaceId = MlsLogger.getMlsConfig().getAppContext().getMarketplaceId();
        createdAt = getCurrentISOTime();
    }

    public String getCounterName() {
        return counterName;
    }

    public long getCounterValue() {
        return counterValue;
    }

    public MetricUnit getMetricUnit() {
        return metricUnit;
    }

    public long getMetricWeight() {
        return metricWeight;
    }

    public String getObfMarketplaceId() {
        return obfMarketplaceId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Minute precision with a literal Z; a time of 14:05:59 UTC formats as "...T14:05Z". A new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class across threads.
     */
    private static String getCurrentISOTime() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // PMET data uses a slightly modified version of ISO8601
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        dateFormat.setTimeZone(utc);
        return dateFormat.format(new Date());
    }
}

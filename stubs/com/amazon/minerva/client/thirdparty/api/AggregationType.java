package com.amazon.minerva.client.thirdparty.api;

/**
 * Stand-in for the Minerva SDK's ways of combining the values of an aggregated event (the SDK is
 * not served).
 */
public enum AggregationType {
    SIMPLE_SUM,
    SIMPLE_AVG
}

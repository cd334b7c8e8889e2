package com.amazon.minerva.client.thirdparty.api;

/**
 * Stand-in for the Minerva SDK's client (the SDK is not served); see
 * {@link AmazonMinervaAndroidClientBuilder}.
 */
public interface AmazonMinerva {

    void record(MetricEvent event);
}

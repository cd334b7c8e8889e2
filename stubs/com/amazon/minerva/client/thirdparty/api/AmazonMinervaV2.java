package com.amazon.minerva.client.thirdparty.api;

import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback;

/**
 * Stand-in for the Minerva SDK's client with a record callback (the SDK is not served); see
 * {@link AmazonMinervaAndroidClientBuilder}.
 */
public interface AmazonMinervaV2 {

    void record(MetricEvent event, MetricRecordCallback callback);

    void flush();

    void shutdown();
}

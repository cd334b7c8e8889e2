/*
 * Supplies three inputs of a metrics setup: a configuration made with its no-argument constructor,
 * an OAuth helper that overrides nothing, and the device type compiled into BuildConfig.
 */
package com.amazon.amazonbundlestoreandroid.metrics;

import com.amazon.amazonbundlestoreandroid.BuildConfig;
import com.amazon.client.metrics.thirdparty.MetricsConfiguration;
import com.amazon.client.metrics.thirdparty.OAuthHelper;

/**
 * The device-metrics settings applied when the host app does not use the metrics SDK itself:
 * anonymous upload under the SDK's own device type.
 */
class DefaultDCMConfiguration {

    MetricsConfiguration getMetricsConfiguration() {
        return new MetricsConfiguration();
    }

    OAuthHelper getOAuthHelper() {
        return new OAuthHelper() {
        };
    }

    String getDeviceType() {
        return BuildConfig.DEVICE_TYPE;
    }
}

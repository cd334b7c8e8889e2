package com.amazon.client.metrics.thirdparty;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the device-metrics SDK's shared factory (the SDK is not served): a
 * {@link MetricsFactory} that logs; the upload settings it is given are only logged.
 */
public class AndroidMetricsFactoryImpl extends MetricsFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidMetricsFactoryImpl.class);

    private static AndroidMetricsFactoryImpl instance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl();
        }
        return instance;
    }

    public static void setMetricsConfiguration(MetricsConfiguration configuration) {
        LOGGER.debug("Metrics configuration set; nothing is uploaded");
    }

    public static void setOAuthHelper(Context context, OAuthHelper oAuthHelper) {
        LOGGER.debug("Metrics OAuth helper set; nothing is uploaded");
    }

    public static void setDeviceType(Context context, String deviceType) {
        LOGGER.debug("Metrics device type {}", deviceType);
    }

    public static void setDeviceId(Context context, String deviceId) {
        LOGGER.debug("Metrics device id {}", deviceId);
    }
}

package com.amazon.mls.core.metrics.internal;

import com.amazon.mls.core.MlsLogger;
import com.amazon.mls.core.configuration.MlsConfig;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for serializing PMET metrics
 */
class SushiSerializer {
    private static final String SUSHI_EVENT_DELIMITER = ",";
    private static final String SUSHI_EVENT_FORMAT = "{\"data\":%s}";
    private static final String SUSHI_EVENT_LIST_PREFIX = "{\"events\":[";
    private static final String SUSHI_EVENT_LIST_SUFFIX = "]}";

    private static final String DEFAULT_OS_VALUE = "GenericAndroid";
    private static final String DEFAULT_SERVICE_VALUE = "Unknown";
    private static final String DEFAULT_PRODUCER_ID = "mls-im-android";

    private static final String CURRENT_PMET_SCHEMA_ID = "nexus.GenericMetric.4";

    private static final String SCHEMA_ID_KEY = "schemaId";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String PRODUCER_ID_KEY = "producerId";
    private static final String MESSAGE_ID_KEY = "messageId";
    private static final String SERVICE_NAME_KEY = "serviceName";
    private static final String METRIC_NAME_KEY = "metricKey";
    private static final String METRIC_VALUE_KEY = "value";
    private static final String UNIT_KEY = "unit";
    private static final String WEIGHT_KEY = "weight";
    private static final String OS_KEY = "os";
    private static final String APP_VERSION_KEY = "app-version";
    private static final String MARKETPLACE_ID_KEY = "obfuscatedMarketplaceId";

    private static final String DIMENSIONS_KEY = "dimensions";
    private static final String MAP_KEY = "map";
    private static final String STRING_KEY = "string";

    /**
     * Performs JSON serialization for counters.
     *
     * @param counters list of counters to be serialized
     * @return a string representing all of the counters in JSON format.
     */
    static String formatCounters(final List<Counter> counters) {
        StringBuilder result = new StringBuilder();

        result.append(SUSHI_EVENT_LIST_PREFIX);

        int numCounters = counters.size();
        for (int i = 0; i < numCounters; i++) {
            try {
                // A counter that fails to serialize is dropped, and no delimiter is written for it.
                String event = String.format(SUSHI_EVENT_FORMAT, formatEvent(counters.get(i)).toString());
                // A delimiter is written only between events, so an empty list yields {"events":[]}.
                if (result.length() > SUSHI_EVENT_LIST_PREFIX.length()) {
                    result.append(SUSHI_EVENT_DELIMITER);
                }
                result.append(event);
            } catch (JSONException e) {
                LogcatProxy.log(LogLevel.ERROR, "Failed to serialize counter to JSON", e);
            }
        }

        result.append(SUSHI_EVENT_LIST_SUFFIX);

        return result.toString();
    }

    private static JSONObject formatEvent(Counter counter) throws JSONException {
        // App name, version and OS are read at serialization time, not when the counter was
        // created.
        MlsConfig mlsConfig = MlsLogger.getMlsConfig();
        String osName = mlsConfig.getAppContext().getOperatingSystemName();
        String appName = mlsConfig.getAppContext().getApplicationName();
        String appVersion = mlsConfig.getAppContext().getApplicationVersion();

        String marketplaceId = counter.getObfMarketplaceId();
        if (marketplaceId == null) {
            // If it's null, we'll use the current marketplace ID.
            marketplaceId = mlsConfig.getAppContext().getMarketplaceId();
        }

        JSONObject result = new JSONObject();
        result.put(SCHEMA_ID_KEY, CURRENT_PMET_SCHEMA_ID);
        result.put(TIMESTAMP_KEY, counter.getCreatedAt());
        result.put(PRODUCER_ID_KEY, DEFAULT_PRODUCER_ID);
        // A fresh UUID is used for each event, so serializing the same counter twice gives two
        // different message IDs.
        result.put(MESSAGE_ID_KEY, generateMessageId());
        result.put(SERVICE_NAME_KEY, appName == null ? DEFAULT_SERVICE_VALUE : appName);

        // Counter data
        result.put(METRIC_NAME_KEY, counter.getCounterName());
        result.put(METRIC_VALUE_KEY, counter.getCounterValue());
        // Throws NullPointerException if the counter was built with a null unit.
        result.put(UNIT_KEY, counter.getMetricUnit().getName());
        result.put(WEIGHT_KEY, counter.getMetricWeight());
        // The marketplace ID is wrapped as {"string": id} rather than written as a bare value.
        result.put(MARKETPLACE_ID_KEY, new JSONObject().put(STRING_KEY, marketplaceId));

        // Dimensions data
        Map<String, String> dimensionDataMap = new HashMap<String, String>();
        dimensionDataMap.put(OS_KEY, osName == null ? DEFAULT_OS_VALUE : osName);
        // The app-version dimension is left out when there is no version, while os always falls
        // back to a default.
        if (appVersion != null) {
            dimensionDataMap.put(APP_VERSION_KEY, appVersion);
        }

        // Dimensions are nested as {"map": {...}}, mirroring the wrapping used for the marketplace
        // ID.
        result.put(DIMENSIONS_KEY, new JSONObject().put(MAP_KEY, new JSONObject(dimensionDataMap)));
        return result;
    }

    /**
     * Generate a random UUID to associate with each metric
     *
     * @return a new random message id
     */
    private static String generateMessageId() {
        // UUID standard should make sure this is universally (OK, nearly universally) unique
        return UUID.randomUUID().toString();
    }
}

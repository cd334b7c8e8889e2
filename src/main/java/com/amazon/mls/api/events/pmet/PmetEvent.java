/*
 * Turns a metric name and value into a generic-metric JSON event with a fixed schema id. Service
 * name, marketplace id, OS name and app version are read from the shared ConfigurationApi event
 * metadata. The JSON is built on the first getJsonContent or toString call and then cached, so the
 * metadata seen at that moment is fixed for the event's life. Later changes made through the
 * returned object, such as those from a metadata appender, also persist. Equality and hashing use
 * the schema id, producer id, metric name and value, never the JSON content.
 */
package com.amazon.mls.api.events.pmet;

import com.amazon.mls.api.events.json.BaseJsonEvent;
import com.amazon.mls.config.ConfigurationApi;
import com.amazon.mls.config.metadata.CommonMetadataKeys;
import com.amazon.mls.config.metadata.EventMetadata;
import com.amazon.mls.core.util.Objects;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PmetEvent class creates an {@link Event} from a metric name and value for the purpose of transmitting telemetry.
 *
 * @see Event
 */
public class PmetEvent extends BaseJsonEvent {
    /**
     * Every PmetEvent passes this schema id to the superclass, so callers only supply the producer
     * id.
     */
    private static final String PMET_SCHEMA_ID = "nexus.GenericMetric.4";

    private static final String METRIC_NAME_KEY = "metricKey";
    private static final String METRIC_VALUE_KEY = "value";
    private static final String UNIT_KEY = "unit";
    private static final String WEIGHT_KEY = "weight";
    private static final String SERVICE_NAME_KEY = "serviceName";
    private static final String DIMENSIONS_KEY = "dimensions";
    private static final String MAP_KEY = "map";
    private static final String OS_KEY = "os";
    private static final String STRING_KEY = "string";
    private static final String MARKETPLACE_ID_KEY = "obfuscatedMarketplaceId";
    private static final String APP_VERSION_KEY = "app-version";

    /**
     * These defaults stand in when the configuration metadata lacks a value; the unit and weight
     * are always these constants.
     */
    private static final String DEFAULT_METRIC_UNIT = "Count";
    private static final int DEFAULT_METRIC_WEIGHT = 1;
    private static final String DEFAULT_OS_VALUE = "GenericAndroid";
    private static final String DEFAULT_SERVICE_VALUE = "Unknown";

    private final String metricName;
    private final double metricValue;

    // Lazy load in getJsonContent
    private JSONObject jsonContent;

    /**
     * Instantiates a new Pmet event.
     *
     * @param producerId the producerId of the producer
     * @param metricName the name of the metric to be reported
     * @param metricValue the value of the metric to be reported
     */
    public PmetEvent(String producerId, String metricName, double metricValue) {
        super(PMET_SCHEMA_ID, producerId);
        this.metricName = metricName;
        this.metricValue = metricValue;
    }

    /**
     * Gets the metric name of the PmetEvent
     *
     * @return metric name
     */
    public String getMetricName() {
        return metricName;
    }

    /**
     * Gets the metric value of the PmetEvent
     *
     * @return metric value
     */
    public double getMetricValue() {
        return metricValue;
    }

    /**
     * Get event content as {@link JSONObject}
     *
     * @return a json representation of the event
     */
    @Override
    public JSONObject getJsonContent() {
        // Lazy create the json
        if (jsonContent == null) {
            // The result is stored in the field, so later calls skip the build and return the same
            // mutable object.
            jsonContent = buildJsonContent();
        }
        return jsonContent;
    }

    private JSONObject buildJsonContent() {
        final JSONObject jsonContent = new JSONObject();

        try {
            jsonContent.put(METRIC_NAME_KEY, metricName);
            // org.json rejects NaN and infinite doubles here with a JSONException, which ends up
            // as the IllegalArgumentException below. A metric value of Double.NaN therefore fails
            // on first access, not in the constructor.
            jsonContent.put(METRIC_VALUE_KEY, metricValue);
            jsonContent.put(UNIT_KEY, DEFAULT_METRIC_UNIT);
            jsonContent.put(WEIGHT_KEY, DEFAULT_METRIC_WEIGHT);

            String serviceName = null;
            String marketplaceId = null;

            String osName = null;
            String appVersion = null;
            // When no event metadata is configured, all four values stay null and the defaults or
            // the explicit null below are used.
            final EventMetadata eventMetadata = ConfigurationApi.getInstance().getEventMetadata();

            if (eventMetadata != null) {
                final Map<String, String> baseMetadata = eventMetadata.getMetadataSnapshot().getMetadata();

                serviceName = baseMetadata.get(CommonMetadataKeys.ApplicationName.getKeyValue());
                marketplaceId = baseMetadata.get(CommonMetadataKeys.ObfuscatedMarketplaceId.getKeyValue());

                osName = baseMetadata.get(CommonMetadataKeys.OperatingSystemName.getKeyValue());
                appVersion = baseMetadata.get(CommonMetadataKeys.ApplicationVersion.getKeyValue());
            }

            // For example, with no ApplicationName entry the payload carries
            // "serviceName":"Unknown".
            jsonContent.put(SERVICE_NAME_KEY, serviceName == null
                    ? DEFAULT_SERVICE_VALUE : serviceName);

            // JSONObject.NULL writes an explicit JSON null, so the key is always present instead
            // of being left out.
            if (marketplaceId == null) {
                jsonContent.put(MARKETPLACE_ID_KEY, JSONObject.NULL);
            } else {
                jsonContent.put(MARKETPLACE_ID_KEY,
                        new JSONObject().put(STRING_KEY, marketplaceId)); // "obfuscatedMarketplaceId": { "string": marketplaceId }
            }

            // The OS entry is always present and falls back to "GenericAndroid", while app-version
            // is added only when known. For example, no OS name and version "1.2" gives
            // {"map":{"os":"GenericAndroid","app-version":"1.2"}}.
            final Map<String, String> dimensions = new HashMap<>();
            dimensions.put(OS_KEY, osName == null
                    ? DEFAULT_OS_VALUE : osName);
            if (appVersion != null) {
                dimensions.put(APP_VERSION_KEY, appVersion);
            }

            jsonContent.put(DIMENSIONS_KEY, new JSONObject().put(MAP_KEY, new JSONObject(dimensions))); // "dimensions": { "map": new JSONObject(dimensions) }
        } catch (JSONException je) {
            // A JSON build failure surfaces as an unchecked exception from getJsonContent and
            // toString.
            throw new IllegalArgumentException("Failed to create JSONObject for PmetEvent!", je);
        }

        return jsonContent;
    }

    @Override
    public String toString() {
        // toString triggers the lazy build when it has not happened yet.
        return getJsonContent().toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PmetEvent pmetEvent = (PmetEvent) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Two events can
        // be equal even if their cached JSON has diverged.
        return Objects.equals(getSchemaId(), pmetEvent.getSchemaId()) &&
                Objects.equals(getProducerId(), pmetEvent.getProducerId()) &&
                Objects.equals(metricName, pmetEvent.metricName) &&
                Double.compare(pmetEvent.metricValue, metricValue) == 0;
    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals, so equal events hash alike.
        return Objects.hash(getSchemaId(), getProducerId(), metricName, metricValue);
    }
}

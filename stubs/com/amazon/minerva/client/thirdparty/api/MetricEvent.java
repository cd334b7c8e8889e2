package com.amazon.minerva.client.thirdparty.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Minerva SDK's event (the SDK is not served): named values of one group and
 * schema, written to the log when recorded.
 */
public class MetricEvent {

    private final String groupId;
    private final String schemaId;
    final Map<String, Object> values = new LinkedHashMap<>();

    public MetricEvent(String groupId, String schemaId) {
        this.groupId = groupId;
        this.schemaId = schemaId;
    }

    String getGroupId() {
        return groupId;
    }

    String getSchemaId() {
        return schemaId;
    }

    public synchronized void addString(String name, String value) {
        values.put(name, value);
    }

    public synchronized void addLong(String name, long value) {
        values.put(name, value);
    }

    public synchronized void addDouble(String name, double value) {
        values.put(name, value);
    }

    @Override
    public synchronized String toString() {
        return groupId + "/" + schemaId + " " + values;
    }
}

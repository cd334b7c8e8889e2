/*
 * Each constant keeps its field name in lowerCamelCase, which differs from the constant's own
 * name. For example, ProducerId.name() is ProducerId, but the key is producerId. So JSON must be
 * built and read with getKeyValue.
 */
package com.amazon.mls.config.metadata;

/**
 * Keys of the fields that MLS reads from or adds to events and their metadata.
 */
public enum CommonMetadataKeys {
    ProducerId("producerId"),
    SchemaId("schemaId"),
    Timestamp("timestamp"),
    MessageId("messageId"),
    SessionId("sessionId"),
    ObfuscatedMarketplaceId("obfuscatedMarketplaceId"),
    ApplicationName("applicationName"),
    ApplicationVersion("applicationVersion"),
    OperatingSystemName("operatingSystemName");

    private final String keyValue;

    CommonMetadataKeys(final String keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * @return the key as it stands in the JSON of an event or in a metadata map
     */
    public String getKeyValue() {
        return keyValue;
    }
}

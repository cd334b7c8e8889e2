package com.amazon.mls.config.metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable metadata to be associated with an event.
 */
public final class EventMetadataSnapshot {
    /**
     * The map is always unmodifiable, so getMetadata can hand it out directly without a defensive
     * copy.
     */
    private final Map<String, String> mapValues;

    /**
     * Creates a new object with empty metadata.
     */
    public EventMetadataSnapshot() {
        this.mapValues = Collections.emptyMap();
    }

    /**
     * Creates a new object with the provided metadata. The input is copied, so it is safe to modify it after this
     * constructor returns.
     * @param mapValues the metadata
     */
    public EventMetadataSnapshot(Map<String, String> mapValues) {
        // A null map throws NullPointerException here, because the HashMap copy constructor does
        // not accept null.
        this.mapValues = Collections.unmodifiableMap(new HashMap<String, String>(mapValues));
    }

    /**
     * @return the event metadata, as an immutable map
     */
    public Map<String, String> getMetadata() {
        return mapValues;
    }
}

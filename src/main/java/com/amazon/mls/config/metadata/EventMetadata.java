package com.amazon.mls.config.metadata;

/**
 * Container of the metadata that MLS attaches to each logged event, e.g. the application name,
 * the marketplace or the session.
 */
public interface EventMetadata {

    /**
     * @return the metadata tracked now; later changes don't reach the snapshot
     */
    EventMetadataSnapshot getMetadataSnapshot();
}

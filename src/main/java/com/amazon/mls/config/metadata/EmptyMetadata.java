/*
 * Every call returns one shared snapshot instance, built once with the no-argument constructor.
 */
package com.amazon.mls.config.metadata;

/**
 * Metadata container that tracks nothing: its snapshot is always empty.
 */
public class EmptyMetadata implements EventMetadata {

    private static final EventMetadataSnapshot EMPTY_SNAPSHOT = new EventMetadataSnapshot();

    @Override
    public EventMetadataSnapshot getMetadataSnapshot() {
        return EMPTY_SNAPSHOT;
    }
}

package com.amazon.mls.api.events.strategies;

import com.amazon.mls.config.metadata.EventMetadataSnapshot;

/**
 * Appends metadata to an event.
 */
public interface EventMetadataAppender {

    /**
     * @param metadataSnapshot metadata attributed to the event
     * @throws com.amazon.mls.config.exceptions.SkipException if the metadata can't be appended
     */
    void appendMetadata(EventMetadataSnapshot metadataSnapshot);
}

/*
 * Contract between the logging bridge and the loggers of a LoggerFactory. A logger reads an
 * event's ids and metadata and serializes it, to a stream or as a String, without ever seeing the
 * public Event type.
 */
package com.amazon.mls.config.loggers;

import com.amazon.mls.config.metadata.EventMetadataSnapshot;

import java.io.OutputStream;

/**
 * An event on its way to a logger of a {@link LoggerFactory}, with the snapshot of metadata taken
 * when it was logged.
 */
public interface InternalEvent {

    /**
     * Serializes the event, with its metadata, to the output stream.
     *
     * @param outputStream the stream to write to
     * @throws com.amazon.mls.config.exceptions.SkipException if the event can't be serialized
     */
    void serialize(OutputStream outputStream);

    /**
     * @return the event, with its metadata, serialized
     * @throws com.amazon.mls.config.exceptions.SkipException if the event can't be serialized
     */
    String serialize();

    /**
     * Ids by which a logger files or routes the event, alongside its serialized content.
     */
    String getSchemaId();

    String getProducerId();

    /**
     * @return the metadata snapshot taken when the event was logged
     */
    EventMetadataSnapshot getEventMetadata();
}

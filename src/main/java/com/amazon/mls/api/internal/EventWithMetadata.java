package com.amazon.mls.api.internal;

import com.amazon.mls.api.events.Event;
import com.amazon.mls.config.exceptions.SkipException;
import com.amazon.mls.config.loggers.InternalEvent;
import com.amazon.mls.config.metadata.EventMetadata;
import com.amazon.mls.config.metadata.EventMetadataSnapshot;
import com.amazon.mls.core.util.Objects;

import java.io.OutputStream;

/**
 * Wrapper around events that adds in metadata.
 * Since some metadata can change between the creation of an event and its
 * serialization, a snapshot of all the metadata currently tracked is taken
 * when the wrapper is created and appended to the event when it is serialized.
 */

public class EventWithMetadata implements InternalEvent {
    private final Event event;
    private final EventMetadataSnapshot eventMetadata;

    /**
     * Create an EventWithMetadata. An EventWithMetadata is an Event with a
     * snapshot of metadata baked into it.
     *
     * @param event The event to wrap
     * @param metadata The metadata to attach to the wrapped event
     */
    public EventWithMetadata(Event event, EventMetadata metadata) {
        this.event = event;
        // The snapshot is taken here, so later changes to the metadata don't reach this event.
        this.eventMetadata = metadata.getMetadataSnapshot();
    }

    /**
     * Serialize the event to the provided {@link java.io.OutputStream}.
     * Nothing is written if the event fails validation.
     *
     * @param outputStream {@link java.io.OutputStream} to which the event should be serialized.
     * @throws SkipException if appending metadata or serialization fails
     */
    @Override
    public void serialize(final OutputStream outputStream) {
        try {
            // Appends on each call, so serializing twice appends the snapshot twice to the same
            // event.
            event.getMetadataAppender().appendMetadata(eventMetadata);
            if (event.getValidator().isValid()) {
                // An invalid event writes nothing and throws nothing, unlike serialize() with no
                // arguments.
                event.getSerializer().serialize(outputStream);
            }
        } catch (Exception e) {
            // Any failure, including one from the output stream, becomes a SkipException.
            throw new SkipException("Failed to serialize EventWithMetadata.", e);
        }
    }

    /**
     * Serialize the event and return the serialized form as a string.
     *
     * @return String representation of the event
     * @throws SkipException if the event fails validation
     */
    @Override
    public String serialize() {
        event.getMetadataAppender().appendMetadata(eventMetadata);
        if (event.getValidator().isValid()) {
            return event.getSerializer().serialize();
        } else {
            // Validation failure throws here, so toString() can throw too.
            throw new SkipException("Failed to serialize EventWithMetadata with toString()");
        }
    }

    @Override
    public String toString() {
        return serialize();
    }

    @Override
    public String getSchemaId() {
        return event.getSchemaId();
    }

    @Override
    public String getProducerId() {
        return event.getProducerId();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the hashCode contract.
        return Objects.hash(eventMetadata, event);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EventWithMetadata)) { return false; }

        EventWithMetadata that = (EventWithMetadata) other;
        return this.eventMetadata.equals(that.eventMetadata)
                && this.event.equals(that.event);
    }

    /**
     * Get the metadata snapshot associated with this event.
     *
     * @return Snapshot taken when this event was created
     */
    @Override
    public EventMetadataSnapshot getEventMetadata() {
        return this.eventMetadata;
    }
}

package com.amazon.mls.config.loggers.defaults;

import com.amazon.mls.config.loggers.InternalEvent;
import com.amazon.mls.config.metadata.CommonMetadataKeys;
import com.amazon.mls.config.metadata.EventMetadataSnapshot;
import com.amazon.mls.core.configuration.AppContext;
import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.core.logcat.LogLevel;
import com.amazon.mls.core.logcat.LogcatProxy;
import com.amazon.mls.nexus.NexusEvent;

import java.util.Locale;

/**
 * Wrapper around the {@link InternalEvent} interface that forwards the events created for
 * logging by MLS to {@code Nexus}, with a context updated from the event's metadata snapshot.
 */
public class TransportedEvent extends NexusEvent {

    private final InternalEvent internalEvent;

    /**
     * Standard constructor for the base event that only needs to forward the {@link InternalEvent} to
     * {@code Nexus}.
     *
     * @param internalEvent event to forward
     */
    public TransportedEvent(final InternalEvent internalEvent) {
        this.internalEvent = internalEvent;
    }

    @Override
    public String getProducerId() {
        return internalEvent.getProducerId();
    }

    @Override
    public String getSchemaId() {
        return internalEvent.getSchemaId();
    }

    @Override
    public String serialize() throws SerializeException {
        try {
            // Any failure of the wrapped event, including a SkipException, is logged and rethrown
            // as a SerializeException.
            return internalEvent.serialize();
        } catch (Exception e) {
            final String msg = String.format(Locale.US, "Failed to serialize event with schemaId=%s and producerId=%s.", this.getSchemaId(), this.getProducerId());
            LogcatProxy.log(LogLevel.ERROR, msg);
            throw new SerializeException(msg, e);
        }
    }

    /**
     * Builds the {@link AppContext} for this event. The marketplace id and session id from the
     * metadata snapshot taken at the construction time of the event override the ones of the
     * current context when they differ.
     *
     * @return updated context, or the current context if nothing changed
     */
    @Override
    public AppContext getContext() {
        final AppContext oldContext = super.getContext();
        final String oldMarketplaceId = oldContext.getMarketplaceId();
        final String oldSessionId = oldContext.getSessionId();

        final EventMetadataSnapshot eventMetadata = internalEvent.getEventMetadata();
        // The metadata values are cast to String; a value of another type throws
        // ClassCastException.
        final String newMarketplaceId = eventMetadata.getMetadata().get(CommonMetadataKeys.ObfuscatedMarketplaceId.getKeyValue());
        final String newSessionId = eventMetadata.getMetadata().get(CommonMetadataKeys.SessionId.getKeyValue());

        boolean contextIsDirty = false;
        final AppContext.Builder contextBuilder = new AppContext.Builder(oldContext);

        // A missing value in the snapshot keeps the current one rather than clearing it.
        if (newMarketplaceId != null && !newMarketplaceId.equals(oldMarketplaceId)) {
            contextIsDirty = true;
            contextBuilder.withMarketplaceId(newMarketplaceId);
        }

        if (newSessionId != null && !newSessionId.equals(oldSessionId)) {
            contextIsDirty = true;
            contextBuilder.withSessionId(newSessionId);
        }

        // Returns the same context object when nothing differs, so no builder result is made.
        return contextIsDirty ? contextBuilder.build() : oldContext;
    }
}

package com.amazon.mls.nexus;

import com.amazon.mls.core.exceptions.SerializeException;
import com.amazon.mls.sushi.SushiEvent;

/**
 * An event uploaded to Nexus. Nexus files each event under its schema and producer.
 */
public abstract class NexusEvent extends SushiEvent {

    /**
     * @return the id of the producer of the event
     * @throws SerializeException if the event doesn't name its producer
     */
    public abstract String getProducerId() throws SerializeException;

    /**
     * @return the id of the schema the event follows
     * @throws SerializeException if the event doesn't name its schema
     */
    public abstract String getSchemaId() throws SerializeException;
}

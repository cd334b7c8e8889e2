package com.amazon.mls.core;

import com.amazon.mls.core.configuration.AppContext;
import com.amazon.mls.core.exceptions.SerializeException;

/**
 * An event as the core writers see it: the application context it belongs to, which decides the
 * region of the file it goes to, and its serialized form.
 */
public abstract class Event {

    /**
     * @return the application context of this event
     */
    public abstract AppContext getContext();

    /**
     * @return the event as the text written to disk and uploaded
     * @throws SerializeException if the event can't be serialized
     */
    public abstract String serialize() throws SerializeException;
}

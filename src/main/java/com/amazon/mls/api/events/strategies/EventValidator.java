package com.amazon.mls.api.events.strategies;

/**
 * Checks whether an event can be serialized and sent.
 */
public interface EventValidator {

    /**
     * @return true if the event is valid
     */
    boolean isValid();
}

/*
 * The first constructor is for a rule the configuration breaks. The second wraps the failure that
 * made the configuration unusable, keeping it as the cause so its stack trace is not lost.
 */
package com.amazon.mls.core.exceptions;

/**
 * Runtime exception thrown when MLS is used before it was configured, or with a configuration it
 * can't accept. It is unchecked, so the configuration getters can be called without a try block.
 */
public class ConfigurationException extends RuntimeException {

    /**
     * @param message - more details on what is wrong with the configuration
     */
    public ConfigurationException(final String message) {
        super(message);
    }

    /**
     * @param message - more details on what is wrong with the configuration
     * @param cause - source exception causing this one to be thrown
     */
    public ConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

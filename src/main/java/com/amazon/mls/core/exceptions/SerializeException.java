package com.amazon.mls.core.exceptions;

/**
 * Exception to be thrown when failing to serialize an event
 */
public class SerializeException extends BaseMlsException {
	
	 /**
     * SerializeException constructor
     * 
     * @param message - more details on what happened
     * @param cause - source exception causing this one to be thrown
     */
    public SerializeException(String message, Throwable cause) {
        // Unlike the client and server exceptions, any Throwable may be passed as the cause here.
        super(message, cause);
    }
    
    /**
     * SerializeException constructor
     * 
     * @param message - more details on what happened
     */
    public SerializeException(String message) {
        super(message);
    }
}

package com.amazon.mls.core.exceptions;

/**
 * Exception to indicate a client side issue occurred (bad network, problem with configuration, etc.)
 */
public class ClientSideException extends BaseMlsException {
	
	/**
	 * ClientSideException constructor
	 * 
	 * @param message - more details on what happened
	 */
	public ClientSideException(String message) {
		// Only a message is recorded; getCause() returns null for exceptions built this way.
		super(message);
	}
	
	/**
	 * ClientSideException constructor
	 * 
	 * @param message - more details on what happened
	 * @param exception - source exception causing this one to be thrown
	 */
	public ClientSideException(String message, Exception exception) {
		// The cause is typed as Exception, so Errors cannot be wrapped as a client side failure.
		super(message, exception);
	}
}

package com.amazon.mls.core.exceptions;

/**
 * Exception to indicate a server side issue occurred
 */
public class ServerSideException extends BaseMlsException {
	
	/**
	 * ServerSideException constructor
	 * 
	 * @param message - more details on what happened
	 */
	public ServerSideException(String message) {
		// Only a message is recorded; getCause() returns null for exceptions built this way.
		super(message);
	}
	
	/**
	 * ServerSideException constructor
	 * 
	 * @param message - more details on what happened
	 * @param e - source exception causing this one to be thrown
	 */
	public ServerSideException(String message, Exception e) {
		// The cause is typed as Exception, so Errors cannot be wrapped as a server side failure.
		super(message, e);
	}
}

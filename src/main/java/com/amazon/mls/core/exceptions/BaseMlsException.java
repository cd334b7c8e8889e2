package com.amazon.mls.core.exceptions;

/**
 * Base MLS exception class
 */
public class BaseMlsException extends Exception {

	/**
	 * Exception constructor
	 * 
	 * @param detailedMessage - more details on what happened
	 * @param e - source exception causing this one to be thrown
	 */
	public BaseMlsException(String detailedMessage, Throwable e) {
		// The cause is kept so stack traces show both this failure and the one that triggered it.
		super(detailedMessage, e);
	}
	
	/**
	 * Exception constructor
	 * 
	 * @param detailedMessage - more details on what happened
	 */
	public BaseMlsException(String detailedMessage) {
		super(detailedMessage);
	}
}

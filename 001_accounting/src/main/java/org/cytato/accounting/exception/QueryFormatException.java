package org.cytato.accounting.exception;

/**
 * Represents all the possible query string format errors
 * 
 */
public class QueryFormatException extends Exception {
    
	private static final long serialVersionUID = -8160256582209167364L;

	/**
	 * Leaves the message null; the other constructor sets it.
	 */
	public QueryFormatException() { }
	
	public QueryFormatException(String message) {
		super(message);
	}
	
}

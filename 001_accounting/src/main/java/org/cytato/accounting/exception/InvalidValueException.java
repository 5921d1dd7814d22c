package org.cytato.accounting.exception;

/**
 * Raised when a value given to a record breaks one of its rules.
 */
public class InvalidValueException extends Exception {

	private static final long serialVersionUID = -2236571458212369721L;

	/**
	 * Leaves the message null.
	 */
	public InvalidValueException() { }

	public InvalidValueException(String message) {
		super(message);
	}

}

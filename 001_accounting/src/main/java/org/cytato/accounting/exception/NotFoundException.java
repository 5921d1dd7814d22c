package org.cytato.accounting.exception;

/**
 * The <code>NotFoundException</code> represents an exception leading to Not Found error.
 * It happens when you try to access a resource that does not exists
 *
 */
public class NotFoundException extends Exception {
	
	/**
	 * A checked exception, unlike the one of the same name in the rest package, which carries an
	 * HTTP 404 response.
	 */
	private static final long serialVersionUID = 377357285860002449L;

	public NotFoundException() { }
	
	public NotFoundException(String message) {
		super(message);
	}
	
}

package org.cytato.accounting.exception;

/**
 * <code>NotAuthorizedException</code> describes the exception that leads to NOT AUTHORIZED error
 * It happens when you try to perform an unAuthorized access (i.e no token or you have not the right
 * permission for such operation)
 *
 */
public class NotAuthorizedException extends Exception {
	
	private static final long serialVersionUID = 377457285810002449L;

	public NotAuthorizedException() { }
	
	public NotAuthorizedException(String message) {
		super(message);
	}
	
}

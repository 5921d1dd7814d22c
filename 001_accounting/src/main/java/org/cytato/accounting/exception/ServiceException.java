/*
 * Checked exception for service-level failures, with an optional message.
 */
package org.cytato.accounting.exception;

public class ServiceException extends Exception{

	private static final long serialVersionUID = 115912228204983452L;

	public ServiceException() {
		
	}
	
	public ServiceException(String message) {
		super (message);
	}
}

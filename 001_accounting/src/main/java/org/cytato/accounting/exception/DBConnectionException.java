/*
 * Checked exception that signals a database connection failure and can carry a message.
 */
package org.cytato.accounting.exception;

/**
 * Database connection exception 
 */
public class DBConnectionException extends Exception {
	
	private static final long serialVersionUID = 3437767710407434248L;

	public DBConnectionException() { }
	
	public DBConnectionException(String message) {
		super(message);
	}
	
}

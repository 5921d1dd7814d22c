/*
 * Checked exception for configuration errors, built with or without a message. Callers must
 * declare or catch it.
 */
package org.cytato.accounting.exception;

/**
 * Represents all the possible configuration errors.
 * 
 */
public class ConfigurationException extends Exception {
	
	private static final long serialVersionUID = -3673354721233342097L;

	public ConfigurationException() { }
	
	public ConfigurationException(String message) {
		super(message);
	}
	
}

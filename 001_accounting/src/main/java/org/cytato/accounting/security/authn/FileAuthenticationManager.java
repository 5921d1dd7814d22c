/*
 * Checks a user's password against the value stored under that user's name in a properties file,
 * which is read once at construction; the constructor throws when the file cannot be read.
 */
package org.cytato.accounting.security.authn;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Users and their passwords read from a properties file, one "user = password" a line.
 */
public class FileAuthenticationManager implements AuthenticationManager {

	private PropertiesConfiguration users;
	private String realm;

	public FileAuthenticationManager(String path) throws ConfigurationException {
		users = new PropertiesConfiguration(path);
	}

	@Override
	public boolean authenticate(String user, String password) {
		// An unknown user gives a null stored value, which equals never matches, so the answer is
		// false.
		return user != null && password != null && password.equals(users.getString(user));
	}

	@Override
	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}
}

/*
 * Contract for checking a user's credentials within a named realm.
 */
package org.cytato.accounting.security.authn;

public interface AuthenticationManager {
	boolean authenticate(String user, String password);
	String getRealm();
}

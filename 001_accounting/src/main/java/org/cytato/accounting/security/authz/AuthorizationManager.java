/*
 * Contract for deciding whether a user may perform an action, optionally on a named object.
 */
package org.cytato.accounting.security.authz;

public interface AuthorizationManager {
	boolean isAllowed(String userId, Action action);
	boolean isAllowed(String userId, Action action, String object);
}

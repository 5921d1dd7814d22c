/*
 * Keeps the security switches and managers in static fields, so one setting holds for the whole
 * JVM, and a setter called anywhere changes every later check. Authorization is off by default,
 * and isAllowed then grants everything. Once it is on, the answer comes from the authorization
 * manager, and with no manager set every request is refused.
 */
package org.cytato.accounting.security;

import org.cytato.accounting.security.authn.AuthenticationManager;
import org.cytato.accounting.security.authz.Action;
import org.cytato.accounting.security.authz.AuthorizationManager;

/**
 * The security settings in force: whether authentication and authorization are on, the
 * authentication type and the managers that decide.
 */
public class SecurityManager {

	private static boolean authnEnabled = false;
	private static boolean authzEnabled = false;
	private static String authnType;
	private static AuthenticationManager authenticationManager;
	private static AuthorizationManager authorizationManager;

	public static boolean isAuthnEnabled() {
		return authnEnabled;
	}

	public static void setAuthnEnabled(boolean enabled) {
		authnEnabled = enabled;
	}

	public static void setAuthzEnabled(boolean enabled) {
		authzEnabled = enabled;
	}

	public static String getAuthnType() {
		return authnType;
	}

	public static void setAuthnType(String type) {
		authnType = type;
	}

	public static void setAuthenticationManager(AuthenticationManager manager) {
		authenticationManager = manager;
	}

	public static void setAuthorizationManager(AuthorizationManager manager) {
		authorizationManager = manager;
	}

	public static boolean isAllowed(String userId, Action action) {
		if (!authzEnabled)
			return true;
		// With no manager set, the && makes the answer false instead of throwing.
		return authorizationManager != null && authorizationManager.isAllowed(userId, action);
	}

	public static boolean isAllowed(String userId, Action action, String object) {
		if (!authzEnabled)
			return true;
		return authorizationManager != null && authorizationManager.isAllowed(userId, action, object);
	}
}

/*
 * Authentication and authorization switches plus the realm, derived from raw configuration.
 */
package org.cytato.accounting.webservice.configuration;

public interface SecurityConfiguration extends RawConfiguration {
	boolean isAuthnEnabled();
	boolean isAuthzEnabled();
	String getRealm();
}

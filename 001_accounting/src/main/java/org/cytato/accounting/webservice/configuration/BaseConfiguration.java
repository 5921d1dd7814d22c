/*
 * Turns raw key lookups, left to subclasses, into security and proxy settings. Authentication and
 * authorization both default to off when their keys are absent. Proxy values are returned as
 * stored, so a missing key gives null.
 */
package org.cytato.accounting.webservice.configuration;

public abstract class BaseConfiguration implements NetworkConfiguration, SecurityConfiguration {

	
	@Override
	public boolean isAuthnEnabled() {
		return getBoolean("authn.enabled", false);
	}
	
	@Override
	public boolean isAuthzEnabled() {
		return getBoolean("authz.enabled", false);
	}
	
	
	@Override
	public String getRealm() {
		String realm = getString("authn.realm");
		// A missing or whitespace-only "authn.realm" becomes "unknown", so managers given this
		// realm never receive null.
		if(realm == null || realm.trim().equals(""))
			realm = "unknown";
		return realm;
	}
	

	@Override
	public String getProxyHost() {
		return getString("proxyHost");
	}

	@Override
	public String getProxyPort() {
		return getString("proxyPort");
	}

	@Override
	public String getProxyUser() {
		return getString("proxyUser");
	}

	@Override
	public String getProxyPassword() {
		return getString("proxyPassword");
	}
	
	@Override
	public abstract String getString(String key);
	
	@Override
	public abstract Boolean getBoolean(String key);
	
	@Override
	public abstract Boolean getBoolean(String key, Boolean defaultValue);
	
}

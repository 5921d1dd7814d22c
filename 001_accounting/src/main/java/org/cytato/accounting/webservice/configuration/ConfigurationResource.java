/*
 * Holder bound in JNDI as "java:comp/env/configuration" whose location the setter fills. The
 * static getter builds a new InitialContext on every call, looks up the bound instance and returns
 * its location. A missing binding surfaces as NamingException.
 */
package org.cytato.accounting.webservice.configuration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ConfigurationResource {

	private String configurationLocation;
	
	public ConfigurationResource() {
	}

	public void setConfigurationLocation(String configurationLocation) {
		this.configurationLocation = configurationLocation;
	}
	
	public static String getConfigurationLocation() throws NamingException{
		Context initCtx = new InitialContext();
		ConfigurationResource cr = (ConfigurationResource) initCtx.lookup("java:comp/env/configuration");
		return cr.configurationLocation;
	}

}

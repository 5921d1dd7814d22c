package org.cytato.accounting.usagetracker.configuration;

import java.util.List;

import javax.naming.NamingException;

import org.cytato.accounting.webservice.configuration.ConfigurationResource;
import org.cytato.accounting.webservice.configuration.PropertiesBaseConfiguration;

/**
 * Configuration for the usage tracker, read from a properties file and shared as one lazily
 * created instance.
 */
public class Configuration extends PropertiesBaseConfiguration {

	private static String configurationFile = "cytato-accounting-usagetracker.properties";
	private static Configuration instance = null;
	

	
	/**
	 * The instance is built on the first call and reused after that. A NamingException raised
	 * while locating the configuration directory becomes an unchecked IllegalStateException.
	 */
	public static Configuration getInstance() {
		if (instance == null) {
			try {
				instance = new Configuration();
			} catch (NamingException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}
	
	private Configuration() throws NamingException {
		// The file path is the configuration location, then "/", then the fixed file name.
		super(ConfigurationResource.getConfigurationLocation() + "/" + configurationFile);
	}
	
	/* This should return the hostname of thedatabase-node in your installation */
	public String getDBHost() {
		return super.getString("dbHost");
	}
	
	public int getDBPort() {
		// Falls back to 27017 when dbPort is not set.
		return super.getInt("dbPort", 27017);
	}
	
	public Boolean isDBAuthnEnabled() {
		return super.getBoolean("dbAuthn", false);
	}
	
	public String getDBName() {
		return super.getString("dbName");
	}
	
	public String getDBUser() {
		return super.getString("dbUser");
	}
	
	public String getDBPassword() {
		return super.getString("dbPassword");
	}
	
	/* If you are going to use a membership service, set this to true */
	public Boolean isMembershipServiceEnabled() {
		return super.getBoolean("membershipService.enabled", false);
	}
	
	/* If you have a membership service, its location should be specified here */
	public String getMembershipServiceURL() {
		return super.getString("membershipService.url");
	}
	
	/* If you are going to use a membership service, but this is protected, set this to true */
	public Boolean isMembershipServiceAuthnEnabled() {
		return super.getBoolean("membershipService.authn.enabled", false);
	}
	
	public String getMembershipUsername() {
		return super.getString("membershipService.username");
	}
	
	public String getMembershipPassword() {
		return super.getString("membershipService.password");
	}
	
	public String getDefaultGroup() {
		String out = super.getString("defaultUserGroup");
		// A missing, empty or whitespace-only defaultUserGroup yields "nogroup".
		if (out == null || out.trim().isEmpty()) {
			return "nogroup";
		} else {
			return out;
		}
	}
	
	/* Infrastructure */
	public List<Object> getScopes() {
		// Each scope is returned as the underlying configuration supplies it, with no conversion.
		return super.getList("infrastructure.scopes");
	}
	
	public String getBroker() {
		return super.getString("infrastructure.broker");
	}
	
	public Boolean isRemoteDBEnabled() {
		return super.getBoolean("infrastructure.remoteDB", false);
	}
	
}

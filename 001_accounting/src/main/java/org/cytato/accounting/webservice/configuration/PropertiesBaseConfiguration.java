/*
 * Answers BaseConfiguration lookups from a Commons Configuration properties file. When the file
 * cannot be read, the error is logged and an empty configuration takes its place. Every later
 * lookup then behaves as it does for a missing key, instead of failing.
 */
package org.cytato.accounting.webservice.configuration;

import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Settings read from a properties file. A missing file is logged, and its lookups then give null
 * or the default.
 */
public class PropertiesBaseConfiguration extends BaseConfiguration {

	private static Logger logger = Logger.getLogger(PropertiesBaseConfiguration.class);

	private PropertiesConfiguration properties;

	public PropertiesBaseConfiguration(String path) {
		try {
			properties = new PropertiesConfiguration(path);
		} catch (ConfigurationException e) {
			logger.error("cannot read the configuration file " + path + ": " + e.getMessage());
			properties = new PropertiesConfiguration();
		}
	}

	@Override
	public String getString(String key) {
		return properties.getString(key);
	}

	@Override
	public Boolean getBoolean(String key) {
		// The null default makes a missing key give null instead of an error.
		return properties.getBoolean(key, (Boolean) null);
	}

	@Override
	public Boolean getBoolean(String key, Boolean defaultValue) {
		return properties.getBoolean(key, defaultValue);
	}

	@Override
	public Integer getInt(String key) {
		return properties.getInteger(key, null);
	}

	@Override
	public Integer getInt(String key, Integer defaultValue) {
		return properties.getInteger(key, defaultValue);
	}

	@Override
	public List<Object> getList(String key) {
		return properties.getList(key);
	}
}

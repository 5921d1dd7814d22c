/*
 * Stand-in for the document store library's backend configuration: the classpath resource
 * "<backend simple name>.properties" (keys URL, username, password), found through the context
 * class loader.
 */
package org.cytato.documentstore.persistence;

import java.io.InputStream;
import java.util.Properties;

public class PersistenceBackendConfiguration {

	private final Properties properties;

	private PersistenceBackendConfiguration(Properties properties) {
		this.properties = properties;
	}

	/** Null when the backend has no configuration. */
	public static PersistenceBackendConfiguration getInstance(Class<?> backend) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = PersistenceBackendConfiguration.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream(backend.getSimpleName() + ".properties")) {
			if (in == null)
				return null;
			Properties properties = new Properties();
			properties.load(in);
			return new PersistenceBackendConfiguration(properties);
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

/*
 * Configures the usage tracker web application when its servlet context starts. Logging comes from
 * log4j.properties, and proxy, authentication and authorization come from the shared Configuration
 * instance, all through one CommonConfigurator.
 */
package org.cytato.accounting.usagetracker.configuration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.cytato.accounting.webservice.configuration.CommonConfigurator;

/**
 * The start of the usage tracker: logging, proxy and security from its settings.
 */
public class UsageTrackerContextListener implements ServletContextListener {

	private final CommonConfigurator configurator = new CommonConfigurator();

	@Override
	public void contextInitialized(ServletContextEvent event) {
		Configuration configuration = Configuration.getInstance();
		configurator.configureLogging("log4j.properties");
		configurator.configureProxy(configuration);
		configurator.configureAuthentication(configuration);
		configurator.configureAuthorization(configuration);
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// This is the same configurator instance used at start, so destroy acts on what it set up.
		configurator.destroy();
	}
}

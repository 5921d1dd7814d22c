/*
 * Keeps one started ActiveMQ queue connection per scope, opened on demand with the broker URL that
 * the scope's key gives in a properties file read once at class loading. addScope opens and caches
 * a connection, getQueueConnection only reads the cache, and reloadConnection drops, closes and
 * reopens one. Both writers are synchronized on the class, so two callers cannot race to open the
 * same scope.
 */
package org.cytato.accounting.messaging;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.cytato.common.messaging.endpoints.BrokerNotConfiguredInScopeException;

/**
 * One started queue connection per scope, to the broker that accounting-brokers.properties names
 * for that scope.
 */
public class ConnectionsManager {

	private static Logger logger = Logger.getLogger(ConnectionsManager.class);

	private static final String BROKERS = "accounting-brokers.properties";

	private static final Properties brokers = new Properties();
	private static final Map<String, QueueConnection> connections = new ConcurrentHashMap<String, QueueConnection>();

	static {
		// A missing or unreadable file is only logged, which leaves no scopes, so each later
		// addScope throws BrokerNotConfiguredInScopeException.
		try (InputStream in = ConnectionsManager.class.getClassLoader().getResourceAsStream(BROKERS)) {
			if (in != null)
				brokers.load(in);
			else
				logger.error(BROKERS + " is not in the resources");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public static Set<String> getScopes() {
		return brokers.stringPropertyNames();
	}

	/**
	 * Opens the scope's connection unless it is open already.
	 */
	public static synchronized void addScope(String scope) throws BrokerNotConfiguredInScopeException, JMSException {
		if (connections.containsKey(scope))
			return;
		String url = scope == null ? null : brokers.getProperty(scope);
		if (url == null)
			throw new BrokerNotConfiguredInScopeException("no broker is configured in scope " + scope);
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
		// ActiveMQ deserializes ObjectMessage bodies only from these packages, which lets
		// JMSResourceAccounting read RawUsageRecord objects back.
		factory.setTrustedPackages(Arrays.asList("org.cytato.accounting.datamodel", "java.util", "java.lang"));
		QueueConnection connection = factory.createQueueConnection();
		// If creation or start throws, nothing is cached and the next call tries again.
		connection.start();
		connections.put(scope, connection);
		logger.info("connected to " + url + " for scope " + scope);
	}

	/** Null while the scope has no open connection. */
	public static QueueConnection getQueueConnection(String scope) {
		// ConcurrentHashMap rejects null keys, hence the explicit check.
		return scope == null ? null : connections.get(scope);
	}

	/** Closes the scope's connection, if any, and opens it again. */
	public static synchronized void reloadConnection(String scope) {
		// Removed before closing, so readers never get the closed connection; any later failure,
		// an unconfigured scope included, is logged at debug level only.
		QueueConnection old = scope == null ? null : connections.remove(scope);
		try {
			if (old != null)
				old.close();
			addScope(scope);
		} catch (Exception e) {
			logger.debug("cannot connect scope " + scope + ": " + e.getMessage());
		}
	}
}

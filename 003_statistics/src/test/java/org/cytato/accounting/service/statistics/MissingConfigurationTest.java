/*
 * Checks that computing statistics with no database configuration reachable through the context
 * class loader fails with IllegalStateException and its exact message.
 */
package org.cytato.accounting.service.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MissingConfigurationTest {

	@Test
	public void noBackendConfigurationIsRefused() throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// a loader that holds no PersistencePostgreSQL.properties
		thread.setContextClassLoader(new ClassLoader(null) {
		});
		try {
			new JobStatistics().compute();
			fail("computed without a configuration");
		} catch (IllegalStateException expected) {
			assertEquals("no configuration of the accounting database was found", expected.getMessage());
		} finally {
			// Restored so that later tests on this thread see the normal loader.
			thread.setContextClassLoader(loader);
		}
	}
}

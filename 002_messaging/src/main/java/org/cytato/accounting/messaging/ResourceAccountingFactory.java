/*
 * Hands out a new JMS-backed ResourceAccounting on each call, with no caching.
 */
package org.cytato.accounting.messaging;

public class ResourceAccountingFactory {

	public static ResourceAccounting getResourceAccountingInstance() {
		return new JMSResourceAccounting();
	}
}

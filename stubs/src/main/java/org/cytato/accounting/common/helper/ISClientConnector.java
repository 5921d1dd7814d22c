/*
 * Stand-in for the information system client: no information system is reachable here, so it
 * only says so and finds nothing.
 */
package org.cytato.accounting.common.helper;

import org.apache.log4j.Logger;

public class ISClientConnector {

	private static Logger logger = Logger.getLogger(ISClientConnector.class);

	public Object getServerRRFws() {
		logger.warn("no information system is reachable here: no remote database can be found");
		return null;
	}
}

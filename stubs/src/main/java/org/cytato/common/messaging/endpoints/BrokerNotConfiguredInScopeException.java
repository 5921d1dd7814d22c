/*
 * Stand-in for the messaging endpoints library's exception: no broker is configured for a scope.
 */
package org.cytato.common.messaging.endpoints;

public class BrokerNotConfiguredInScopeException extends Exception {

	private static final long serialVersionUID = 5309518426371027613L;

	public BrokerNotConfiguredInScopeException(String message) {
		super(message);
	}
}

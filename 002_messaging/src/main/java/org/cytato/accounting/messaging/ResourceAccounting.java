package org.cytato.accounting.messaging;

import org.cytato.accounting.datamodel.RawUsageRecord;

/**
 * Sends usage records to the accounting queue of their scope, and receives them.
 */
public interface ResourceAccounting {

	/**
	 * Nothing is returned. A record that can't go out now may still be delivered later.
	 */
	void sendAccountingMessage(RawUsageRecord record);

	/** The next record from the accounting queue of a configured scope, or null if none comes. */
	RawUsageRecord receiveAccountingMessage();
}

/*
 * Connects ResourceAccounting to JMS. Sending goes straight to the Producer singleton. Receiving
 * walks the scopes of ConnectionsManager, opens each scope's cached connection on first use, and
 * polls it through a short-lived session.
 */
package org.cytato.accounting.messaging;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.messaging.producer.Producer;

/**
 * Sends through the Producer, which keeps what it can't send for later, and receives from the
 * "resource-accounting" queue of each configured scope in turn.
 */
public class JMSResourceAccounting implements ResourceAccounting {

	private static Logger logger = Logger.getLogger(JMSResourceAccounting.class);

	/**
	 * Milliseconds that each scope's receive waits, so an empty poll over n scopes takes up to n
	 * times 5 s before returning null.
	 */
	private static final long RECEIVE_TIMEOUT = 5000L;

	@Override
	public void sendAccountingMessage(RawUsageRecord record) {
		Producer.getSingleton().sendMessageToQueue(record);
	}

	@Override
	public RawUsageRecord receiveAccountingMessage() {
		for (String scope : ConnectionsManager.getScopes()) {
			try {
				ConnectionsManager.addScope(scope);
				QueueConnection connection = ConnectionsManager.getQueueConnection(scope);
				// Non-transacted and auto-acknowledged: a received message is acknowledged at
				// once, so a body that is not an ObjectMessage is consumed and skipped.
				QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				try {
					QueueReceiver receiver = session.createReceiver(session.createQueue(scope + ".resource-accounting"));
					Message message = receiver.receive(RECEIVE_TIMEOUT);
					if (message instanceof ObjectMessage)
						return (RawUsageRecord) ((ObjectMessage) message).getObject();
				} finally {
					// Closing the session also closes its receiver, so no consumer stays
					// registered on the queue between calls.
					session.close();
				}
			} catch (Exception e) {
				logger.error("cannot receive from scope " + scope + ": " + e.getMessage(), e);
			}
		}
		return null;
	}
}

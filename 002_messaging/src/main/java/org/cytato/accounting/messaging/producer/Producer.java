/*
 * Sends accounting records as persistent JMS object messages to a per-scope queue and keeps
 * records that cannot be delivered in a bounded in-memory retry queue. Loading the class creates
 * the one instance and starts a background thread on it, and callers reach that instance through
 * getSingleton. A record that fails goes onto the shared retry queue. The background thread drains
 * that queue one record at a time by calling sendMessageToQueue again, so a failing record is
 * retried until it is sent or is dropped because the queue is full. Caller sends and retries never
 * overlap, because that method is synchronized on the instance.
 */
package org.cytato.accounting.messaging.producer;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.messaging.ConnectionsManager;
import org.cytato.common.messaging.endpoints.BrokerNotConfiguredInScopeException;

public class Producer implements Runnable{
	
	private static int ackMode;
	private static boolean transacted;
	private static String queueName;
	private static Producer singleton;
	/**
	 * Cap on the retry queue: once 1000 records are waiting, each further failed record is logged
	 * and dropped instead of queued.
	 */
	private static Integer MAX_ACCOUNTING_QUEUE_SIZE = 1000;
	
	private static ConcurrentLinkedQueue<RawUsageRecord> messageForQueue = null;
	/**
	 * Shared across calls and overwritten on each send with the connection for that record's
	 * scope.
	 */
	private static QueueConnection connection;
	
	private static Logger logger = Logger.getLogger(Producer.class);
	
	static {
		queueName = "resource-accounting";
		ackMode = Session.AUTO_ACKNOWLEDGE;
		transacted = false;
		singleton = new Producer();
		// Created before the thread starts, because run reads this queue straight away.
		messageForQueue = new ConcurrentLinkedQueue<RawUsageRecord>();
		Thread t = new Thread(singleton);
		t.start();
	}
	
	private Producer(){
		
	}
	
	/**
	 * Synchronized on the singleton, so callers and the retry thread never send at the same time.
	 * A record that can't be sent now (no scope, no connection, or a send that throws) is put in
	 * the retry queue, and is not sent as well. Each send uses its own session, closed after it.
	 */
	public synchronized void sendMessageToQueue(RawUsageRecord message) {
		
		String scope = message.getResourceScope();
		
		logger.debug("current scope = "+scope);
		
		try {
			// Any exception while adding the scope sends the record to the retry queue and skips
			// the send.
			ConnectionsManager.addScope(scope);
		
		} catch (BrokerNotConfiguredInScopeException e) {
			// cannot send message
			logger.debug("Exception sending message to the Broker");
			enqueueMessageForQueue(message);
			return;
		} catch (Exception e1) {
			// cannot send message
			logger.debug("Exception sending message to the Broker 2");
			enqueueMessageForQueue(message);
			return;
		}
		
		
		connection = ConnectionsManager.getQueueConnection(scope);
		
		logger.debug("CONNECTION = "+connection);
		
		if (connection==null){
			// With no connection, the scope's connection is reloaded and the record is queued, so
			// the retry thread tries it again on a later pass.
			ConnectionsManager.reloadConnection(scope);
			enqueueMessageForQueue(message);
			
		} else {
			QueueSession session = null;
			try{
				session = connection.createQueueSession(transacted, ackMode);
				logger.debug("session created");
				
				// The destination name joins scope and queue name with a dot, e.g. scope /testing
				// gives /testing.resource-accounting.
				Queue queue = session.createQueue(scope+"."+queueName);
				logger.debug(connection.getClientID());
				logger.debug("accounting queue has been created");
				
				QueueSender sender = session.createSender(queue);
				sender.setDeliveryMode(DeliveryMode.PERSISTENT);
				
				ObjectMessage objMsg = session.createObjectMessage();
				objMsg.setObject(message);
				// The message ID is replaced with a random hex string before sending.
				objMsg.setJMSMessageID(createRandomString());
				sender.send(objMsg);
				
				logger.debug("Message "+message.toString()+" SENT");
			
			} catch (JMSException e) {
				// cannot send message
				logger.debug("Exception sending message to the Broker");
				enqueueMessageForQueue(message);
				
			} catch (Exception e) {
				// cannot send message
				logger.debug("Exception sending message to the Broker");
				enqueueMessageForQueue(message);
			} finally {
				try {
					// Runs whether or not the send succeeded; a failing close is only logged and
					// does not queue the record again.
					if (session != null) session.close();
				} catch (JMSException e) {
					logger.debug("Exception closing the session");
				}
			}
		}
	}
	
	private String createRandomString() {
        // Seeded from the clock, so the generated ID depends only on the current millisecond.
        Random random = new Random(System.currentTimeMillis());
        long randomLong = random.nextLong();
        return Long.toHexString(randomLong);
    }
		
	public static Producer getSingleton() {
		return singleton;
	}

	private void enqueueMessageForQueue(RawUsageRecord message) {
		try {
			// The size check and the add share one lock, so failures on two threads at the same
			// moment cannot push the queue past the cap.
			synchronized (messageForQueue) {
				if (messageForQueue.size()>=MAX_ACCOUNTING_QUEUE_SIZE){
					logger.debug("Reached Maximum queue size, message discarded");
					logger.debug(message.toString());
				}else {
					messageForQueue.add(message);
				}
			}
		} catch (Exception e1) {
			logger.debug("Error enqueuing Message : "+message.toString());
		}
	}

	@Override
	public void run() {
		
		int sizeQueue =0;
		
		while(true){
			
			// Uses the same lock as enqueueMessageForQueue, so the size read and the later poll
			// see a consistent queue.
			synchronized (messageForQueue) {
				sizeQueue= messageForQueue.size();
			}
			
			if (sizeQueue==0){
				
				try {
					Thread.sleep(100);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} else if (sizeQueue > 0){
				
				RawUsageRecord message = null;
			
				synchronized (messageForQueue) {
					
					message = messageForQueue.poll();
				}
				
				// The polled record goes back through the normal send; if it fails again it is
				// re-added at the tail, behind any newer failures.
				sendMessageToQueue(message);
				
				try {
					// Pausing after every attempt limits retries to about ten per second; an
					// interrupt is only printed and the loop keeps running.
					Thread.sleep(100);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}	
}

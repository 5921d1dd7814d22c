/*
 * Checks end to end that a record sent while no broker runs is delivered once the broker is up. It
 * also checks that a fresh record round-trips with its fields, and that sending leaves no producer
 * open on the queue.
 */
package org.cytato.accounting.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.management.CountStatisticImpl;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.stubs.jms.BrokerStandIn;
import org.junit.Test;

public class ResourceAccountingTest {

	/**
	 * Builds a record whose scope selects the broker and queue; all other fields are fixed, so the
	 * assertions can compare them.
	 */
	private static RawUsageRecord record(String id, String scope) throws Exception {
		RawUsageRecord r = new RawUsageRecord();
		r.setId(id);
		r.setConsumerId("alice");
		r.setResourceType("storage-status");
		r.setResourceScope(scope);
		r.setStartTime(new Date(1000));
		r.setEndTime(new Date(2000));
		r.setResourceSpecificProperty("dataVolume", "42");
		return r;
	}

	@Test
	public void recordsReachTheConsumerOnceTheBrokerIsUp() throws Exception {
		ResourceAccounting accounting = ResourceAccountingFactory.getResourceAccountingInstance();
		// the broker is down: the record waits in the producer's retry queue
		accounting.sendAccountingMessage(record("early", "/testing"));
		// no broker is configured in this scope: it waits there for good
		accounting.sendAccountingMessage(record("lost", "/nowhere"));
		// The receives below reach this broker only if the test's accounting-brokers.properties
		// maps /testing to this URL.
		BrokerService broker = BrokerStandIn.start("tcp://localhost:61616");
		try {
			// The record sent while the broker was down must arrive without being sent again.
			RawUsageRecord early = accounting.receiveAccountingMessage();
			assertEquals("early", early.getId());

			accounting.sendAccountingMessage(record("direct", "/testing"));
			RawUsageRecord direct = accounting.receiveAccountingMessage();
			assertEquals("direct", direct.getId());
			assertEquals("alice", direct.getConsumerId());
			assertEquals("/testing", direct.getResourceScope());
			assertEquals(new Date(2000), direct.getEndTime());
			assertEquals("42", direct.getResourceSpecificProperties().get("dataVolume"));

			// Both records for /testing are consumed, so this poll waits out the timeout of every
			// configured scope and returns null.
			assertNull(accounting.receiveAccountingMessage());
			// each send closes its session, so no sender stays open on the broker
			CountStatisticImpl senders = broker.getDestination(new ActiveMQQueue("/testing.resource-accounting"))
					.getDestinationStatistics().getProducers();
			// The broker's producer count can lag behind the close, so it is polled every 50 ms
			// for up to 5 s before the check.
			long until = System.currentTimeMillis() + 5000;
			while (senders.getCount() > 0 && System.currentTimeMillis() < until)
				Thread.sleep(50);
			assertEquals(0, senders.getCount());
		} finally {
			broker.stop();
		}
	}
}

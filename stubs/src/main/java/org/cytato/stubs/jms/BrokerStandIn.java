/*
 * Stand-in for the infrastructure's JMS broker: an ActiveMQ broker, not persistent and without
 * JMX, listening on tcp://localhost:61616 (or the URL given) until stopped.
 */
package org.cytato.stubs.jms;

import org.apache.activemq.broker.BrokerService;

public class BrokerStandIn {

	public static BrokerService start(String url) throws Exception {
		BrokerService broker = new BrokerService();
		// Messages are lost when the broker stops, unlike a default, persistent ActiveMQ broker.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
		return broker;
	}

	public static void main(String[] args) throws Exception {
		BrokerService broker = start(args.length > 0 ? args[0] : "tcp://localhost:61616");
		System.out.println("JMS broker stand-in started");
		broker.waitUntilStopped();
	}
}

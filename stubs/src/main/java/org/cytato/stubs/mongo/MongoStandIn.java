/*
 * Stand-in for MongoDB: starts the in-memory server of AggregatingMemoryBackend on 127.0.0.1 and
 * the port that the usage tracker's settings name (27017 by default), and keeps it running.
 */
package org.cytato.stubs.mongo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import de.bwaldvogel.mongo.MongoServer;

public class MongoStandIn {

	/** Starts a server on the given port (0 takes a free one) and returns it. */
	public static MongoServer start(int port) {
		// Unlike MongoDB, data lives in memory only and is lost on exit.
		MongoServer server = new MongoServer(new AggregatingMemoryBackend());
		server.bind("127.0.0.1", port);
		return server;
	}

	/** Optional argument: the usage tracker's properties file, whose dbPort is used. */
	public static void main(String[] args) throws Exception {
		int port = 27017;
		if (args.length > 0) {
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(args[0])) {
				properties.load(in);
			}
			port = Integer.parseInt(properties.getProperty("dbPort", "27017").trim());
		}
		MongoServer server = start(port);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
		Thread.currentThread().join();
	}
}

package org.cytato.accounting.usagetracker;

import java.io.File;
import java.nio.file.Files;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.cytato.accounting.webservice.configuration.ConfigurationResource;
import org.cytato.stubs.mongo.MongoStandIn;

/**
 * Starts the MongoDB stand-in on a free port once per test JVM, writes a settings folder pointing
 * at it and binds that folder as java:comp/env/configuration, as the web service's start does.
 */
public class TestSettings {

	public static final File FOLDER;

	static {
		try {
			int port = MongoStandIn.start(0).getLocalAddress().getPort();
			FOLDER = Files.createTempDirectory("usagetracker-conf").toFile();
			Files.writeString(new File(FOLDER, "cytato-accounting-usagetracker.properties").toPath(),
					"dbHost=127.0.0.1\ndbPort=" + port + "\ndbName=usagetracker\n");
			ConfigurationResource resource = new ConfigurationResource();
			resource.setConfigurationLocation(FOLDER.getPath());
			Context comp = (Context) new InitialContext().lookup("java:comp");
			comp.createSubcontext("env").bind("configuration", resource);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}

/*
 * Gives the usage tracker tests one shared environment. The static initializer runs on the first
 * use of the class and prepares the MongoDB and membership services, the settings files and the
 * JNDI binding. service() then starts the web application lazily on top of that, so a test class
 * only needs to touch this class to get its settings in place.
 */
package org.cytato.accounting.usagetracker;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.cytato.accounting.webservice.configuration.ConfigurationResource;
import org.cytato.stubs.membership.MembershipStandIn;
import org.cytato.stubs.mongo.MongoStandIn;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Once per test JVM: starts the MongoDB and membership stand-ins on free ports, writes a settings
 * folder pointing at them and binds it as java:comp/env/configuration; service() starts Jetty on
 * the project's own webapp, whose jetty-env.xml binds the same folder.
 */
public class TestSettings {

	public static final File FOLDER;
	private static String service;

	static {
		try {
			// Port 0 asks for any free port; the port actually bound is read back and written into
			// the settings.
			int port = MongoStandIn.start(0).getLocalAddress().getPort();
			Properties groups = new Properties();
			groups.setProperty("alice", "vo1, infra");
			int membership = MembershipStandIn.start(0, "/membership", groups, "tracker:secret").getAddress()
					.getPort();
			FOLDER = Files.createTempDirectory("usagetracker-conf").toFile();
			Files.writeString(new File(FOLDER, "log4j.properties").toPath(),
					"log4j.rootLogger=WARN, c\nlog4j.appender.c=org.apache.log4j.ConsoleAppender\n"
							+ "log4j.appender.c.layout=org.apache.log4j.SimpleLayout\n");
			File authz = new File(FOLDER, "authz.conf");
			// The writer role may read and write records; anonymous callers get it through
			// membership in infra or nogroup, and alice is in infra.
			Files.writeString(authz.toPath(),
					"[role]\nwriter : read_record, write_record\n[permission]\nanonymous : writer : infra\n"
							+ "anonymous : writer : nogroup\n");
			// The membership credentials written here match those the membership service was
			// started with. The proxy host uses the reserved .invalid domain, so it never
			// resolves.
			Files.writeString(new File(FOLDER, "cytato-accounting-usagetracker.properties").toPath(),
					"dbHost=127.0.0.1\ndbPort=" + port + "\ndbName=usagetracker\n"
							+ "membershipService.enabled=true\nmembershipService.url=http://127.0.0.1:" + membership
							+ "/membership\nmembershipService.authn.enabled=true\nmembershipService.username=tracker\n"
							+ "membershipService.password=secret\nauthz.enabled=true\nauthz.authority.type=file\n"
							+ "authz.authority.file.path=" + authz + "\nproxyHost=proxy.invalid\nproxyPort=3128\n");
			ConfigurationResource resource = new ConfigurationResource();
			resource.setConfigurationLocation(FOLDER.getPath());
			Context comp = (Context) new InitialContext().lookup("java:comp");
			comp.createSubcontext("env").bind("configuration", resource);
		} catch (Exception e) {
			// Any failure makes the class unusable, and later uses then fail with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static synchronized String service() throws Exception {
		if (service == null) {
			System.setProperty("configuration.location", FOLDER.getPath());
			Server server = new Server(0);
			// Adds Jetty's env and plus configurations so that jetty-env.xml is read and its JNDI
			// entries are bound.
			org.eclipse.jetty.webapp.Configuration.ClassList.setServerDefault(server).addAfter(
					"org.eclipse.jetty.webapp.FragmentConfiguration", "org.eclipse.jetty.plus.webapp.EnvConfiguration",
					"org.eclipse.jetty.plus.webapp.PlusConfiguration");
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
			// Classes load from the test classpath first, so the webapp shares them, and their
			// static state, with the tests.
			webapp.setParentLoaderPriority(true);
			// If the webapp fails, start() throws instead of leaving a server that answers with
			// errors.
			webapp.setThrowUnavailableOnStartupException(true);
			server.setHandler(webapp);
			server.start();
			service = "http://127.0.0.1:" + server.getURI().getPort();
		}
		return service;
	}
}

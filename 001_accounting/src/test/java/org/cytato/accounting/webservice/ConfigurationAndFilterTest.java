/*
 * Tests PropertiesBaseConfiguration defaults with a missing file and with a present one. It also
 * tests the X509 filter against stub servlet objects built with dynamic proxies, with
 * authentication first off and then set to x509.
 */
package org.cytato.accounting.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cytato.accounting.security.SecurityManager;
import org.cytato.accounting.security.authn.filter.X509Filter;
import org.cytato.accounting.webservice.configuration.PropertiesBaseConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationAndFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Authentication settings live in static fields of SecurityManager, so each test ends by
	 * switching them back off.
	 */
	@After
	public void reset() {
		SecurityManager.setAuthnEnabled(false);
		SecurityManager.setAuthnType(null);
	}

	@Test
	public void baseConfigurationDefaults() throws Exception {
		// The missing file is only logged; the test expects authentication off, the realm
		// "unknown", no proxy host and the getInt default.
		PropertiesBaseConfiguration missing = new PropertiesBaseConfiguration(folder.getRoot() + "/none.properties");
		assertFalse(missing.isAuthnEnabled());
		assertEquals("unknown", missing.getRealm());
		assertNull(missing.getProxyHost());
		assertEquals(Integer.valueOf(7), missing.getInt("port", 7));

		File file = folder.newFile("settings.properties");
		// A blank realm is expected to fall back to "unknown" as well, and dbPort overrides the
		// default 27017.
		Files.writeString(file.toPath(), "authz.enabled=true\nauthn.realm= \nproxyHost=proxy.local\ndbPort=27018\n");
		PropertiesBaseConfiguration settings = new PropertiesBaseConfiguration(file.getPath());
		assertTrue(settings.isAuthzEnabled());
		assertFalse(settings.isAuthnEnabled());
		assertEquals("unknown", settings.getRealm());
		assertEquals("proxy.local", settings.getProxyHost());
		assertEquals(Integer.valueOf(27018), settings.getInt("dbPort", 27017));
	}

	@Test
	public void x509FilterRefusesRequestsWithoutCertificate() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// These are one-element arrays because lambdas can capture only effectively final locals
		// but may still change array contents.
		int[] status = { 200 };
		boolean[] passed = { false };
		// Answers only getAttribute and setAttribute from the map, and every other call returns
		// null, so no certificate is ever present.
		ServletRequest request = (ServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAttribute"))
						return attributes.get(args[0]);
					if (method.getName().equals("setAttribute"))
						attributes.put((String) args[0], args[1]);
					return null;
				});
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("sendError"))
						status[0] = (Integer) args[0];
					return null;
				});
		FilterChain chain = (req, res) -> passed[0] = true;
		X509Filter filter = new X509Filter();

		// Authentication is off, so the request must reach the chain.
		filter.doFilter(request, response, chain);
		assertTrue(passed[0]);

		SecurityManager.setAuthnEnabled(true);
		SecurityManager.setAuthnType("x509");
		passed[0] = false;
		filter.doFilter(request, response, chain);
		assertFalse(passed[0]);
		// With x509 authentication on and no certificate, the chain is skipped and 401 is sent.
		assertEquals(401, status[0]);
	}
}

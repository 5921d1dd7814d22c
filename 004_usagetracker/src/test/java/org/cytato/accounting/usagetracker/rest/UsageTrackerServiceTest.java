/*
 * Runs the usage tracker's REST service end to end over HTTP, using the URL prefix from
 * TestSettings and reaching its storage and SecurityManager directly. Records are built as XML by
 * record(), sent through call(), and checked by status code and body text. The four tests cover
 * round trips and queries, routing by resource type, rejected input, and authorization. The
 * authorization test swaps the static security settings shared with the service and restores them
 * in finally blocks, so later tests run under the normal rules.
 */
package org.cytato.accounting.usagetracker.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.security.SecurityManager;
import org.cytato.accounting.security.authz.FileAuthorizationManager;
import org.cytato.accounting.usagetracker.TestSettings;
import org.cytato.accounting.usagetracker.persistence.UsageTrackerDB;
import org.junit.BeforeClass;
import org.junit.Test;

public class UsageTrackerServiceTest {

	/**
	 * A single client is shared by every request in every test.
	 */
	private static final HttpClient client = HttpClient.newHttpClient();
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Read once before any test runs; call() appends each path to this prefix.
		base = TestSettings.service();
	}

	/**
	 * A null body always sends a GET, whatever method is passed, and Content-Type is only set when
	 * a body is present.
	 */
	private static HttpResponse<String> call(String method, String path, String accept, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", accept);
		if (body == null)
			request.GET();
		else
			request.header("Content-Type", "application/xml").method(method, HttpRequest.BodyPublishers.ofString(body));
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * A null type leaves out resourceType, and extra goes right after it; for example,
	 * ("jobUsageRecord", "alice", "job", "") gives a job record for alice with the fixed one-hour
	 * interval and cores 4.
	 */
	private static String record(String element, String consumer, String type, String extra) {
		return "<" + element + "><consumerId>" + consumer + "</consumerId>"
				+ (type == null ? "" : "<resourceType>" + type + "</resourceType>") + extra
				+ "<startTime>2013-01-02T10:00:00Z</startTime><endTime>2013-01-02T11:00:00Z</endTime>"
				+ "<resourceSpecificProperties><entry><key>cores</key><value>4</value></entry>"
				+ "</resourceSpecificProperties></" + element + ">";
	}

	/**
	 * Asks for text/plain and fails with the body as the message unless the status is 200; the
	 * returned body is used as the new record's id.
	 */
	private static String post(String collection, String body) throws Exception {
		HttpResponse<String> response = call("POST", collection, "text/plain", body);
		assertEquals(response.body(), 200, response.statusCode());
		return response.body();
	}

	@Test
	public void jobRoutesAndMembership() throws Exception {
		// Fails unless the JVM running the tests has http.proxyHost set to proxy.invalid.
		assertEquals("proxy.invalid", System.getProperty("http.proxyHost"));
		String consumer = "alice";
		String id = post("/usagerecords/job", record("jobUsageRecord", consumer, "job", ""));

		HttpResponse<String> one = call("GET", "/usagerecords/job/" + id, "application/xml", null);
		assertEquals(200, one.statusCode());
		// The service fills in the fully qualified id from alice's groups, and the cores value
		// posted as 4 comes back as 4.0.
		assertTrue(one.body().contains("<fullyQualifiedConsumerId>infra.vo1.alice</fullyQualifiedConsumerId>"));
		assertTrue(one.body().contains("<key>cores</key><value>4.0</value>"));

		// Clauses are separated by ';', the rsp: prefix names a resource specific property, and
		// %3E is '>', so this asks for cores >= 4.
		String query = "?query=consumerId=alice;rsp:cores%3E=4";
		assertTrue(call("GET", "/usagerecords/job" + query, "application/xml", null).body().contains(id));
		String listed = call("GET", "/usagerecords/job" + query, "application/xml", null).body();
		// Splitting on the opening tag gives one more piece than there are records, so two listed
		// records give three pieces and the count "2".
		assertEquals(String.valueOf(listed.split("<jobUsageRecord>").length - 1),
				call("GET", "/usagerecords/job/records_size" + query, "text/plain", null).body());
		// The same lookup as a POSTed clause, with the results wrapped in a jobUsageRecords
		// element.
		HttpResponse<String> posted = call("POST", "/usagerecords/job/query?key=urId", "application/xml",
				"<queryClause><key>urId</key><operator>eq</operator><value>" + id + "</value></queryClause>");
		assertEquals(200, posted.statusCode());
		assertTrue(posted.body().contains("<jobUsageRecords><jobUsageRecord>"));
		assertTrue(posted.body().contains(id));

		// a client that accepts any answer stores a record too
		assertEquals(200, call("POST", "/usagerecords/job", "*/*", record("jobUsageRecord", consumer, "job", "")).statusCode());

		// a consumer the membership service does not know lands in the default group
		String other = post("/usagerecords/job", record("jobUsageRecord", "carol", "job", ""));
		// carol is stored under the nogroup prefix.
		assertTrue(call("GET", "/usagerecords/job/" + other, "application/xml", null).body()
				.contains("<fullyQualifiedConsumerId>nogroup.carol</fullyQualifiedConsumerId>"));
	}

	@Test
	public void eachTypeReachesItsOwnRecordResource() throws Exception {
		// Each row holds the path segment, the XML element and the resourceType value, which is VM
		// in upper case for vm.
		String[][] types = { { "network", "networkUsageRecord", "network" }, { "storage", "storageRecord", "storage" },
				{ "vm", "vmUsageRecord", "VM" }, { "raw", "rawUsageRecord", "anything" } };
		// A job record stored first, so each other resource can be checked for not serving it.
		String job = post("/usagerecords/job", record("jobUsageRecord", "alice", "job", ""));
		for (String[] type : types) {
			String id = post("/usagerecords/" + type[0], record(type[1], "alice", type[2], ""));
			HttpResponse<String> read = call("GET", "/usagerecords/" + type[0] + "/" + id, "application/xml", null);
			assertEquals(type[0], 200, read.statusCode());
			assertTrue(read.body().contains("<resourceType>" + type[2] + "</resourceType>"));
			// Only the raw resource returns the job record; every typed resource answers 404 for
			// an id of another type.
			int expected = type[0].equals("raw") ? 200 : 404;
			assertEquals(type[0], expected, call("GET", "/usagerecords/" + type[0] + "/" + job, "application/xml", null).statusCode());
			String posted = call("POST", "/usagerecords/" + type[0] + "/query?key=urId", "application/xml",
					"<queryClause><key>urId</key><operator>eq</operator><value>" + job + "</value></queryClause>").body();
			// The urId query finds the job record through raw only.
			assertEquals(type[0], type[0].equals("raw"), posted.contains(job));
		}
	}

	@Test
	public void badRequestsAndUnknownRecords() throws Exception {
		// Rejected with 400 in turn: a missing resourceType, a type that does not match the job
		// collection, an empty consumer, and a query clause without operator or value.
		assertEquals(400, call("POST", "/usagerecords/job", "text/plain", record("jobUsageRecord", "alice", null, "")).statusCode());
		assertEquals(400, call("POST", "/usagerecords/job", "text/plain", record("jobUsageRecord", "alice", "network", "")).statusCode());
		assertEquals(400, call("POST", "/usagerecords/job", "text/plain", record("jobUsageRecord", "", "job", "")).statusCode());
		assertEquals(400, call("GET", "/usagerecords/job?query=consumerId", "application/xml", null).statusCode());
		// A random id matches no record, so the answer is 404.
		assertEquals(404, call("GET", "/usagerecords/job/" + UUID.randomUUID(), "application/xml", null).statusCode());
	}

	@Test
	public void authorizationAndAuthentication() throws Exception {
		// the settings let the anonymous user write over infra and nogroup only
		String outside = record("jobUsageRecord", "alice", "job", "<fullyQualifiedConsumerId>other.alice</fullyQualifiedConsumerId>");
		assertEquals(401, call("POST", "/usagerecords/job", "text/plain", outside).statusCode());

		RawUsageRecord hidden = new RawUsageRecord();
		hidden.setId(UUID.randomUUID().toString());
		hidden.setConsumerId("alice");
		hidden.setResourceType("job");
		hidden.setFullyQualifiedConsumerId("other.alice");
		// Written straight into storage, past the REST checks, so a record outside the allowed
		// groups exists.
		UsageTrackerDB.getStorage().addUsageRecord(hidden);
		// Reading it by id is refused, while the listing below succeeds but leaves it out.
		assertEquals(401, call("GET", "/usagerecords/job/" + hidden.getId(), "application/xml", null).statusCode());
		HttpResponse<String> list = call("GET", "/usagerecords/job?query=consumerId=alice", "application/xml", null);
		assertEquals(200, list.statusCode());
		assertFalse(list.body().contains(hidden.getId()));

		// no rules: not even the number of records is told
		SecurityManager.setAuthorizationManager(new FileAuthorizationManager(new File(TestSettings.FOLDER, "none.conf")));
		try {
			// Restored in finally so a failure here does not leave the other tests without rules.
			assertEquals(401, call("GET", "/usagerecords/job/records_size?query=consumerId=alice", "text/plain", null).statusCode());
		} finally {
			SecurityManager.setAuthorizationManager(new FileAuthorizationManager(new File(TestSettings.FOLDER, "authz.conf")));
		}

		// Only the enabled flag is reset afterwards; the type stays x509.
		SecurityManager.setAuthnType("x509");
		SecurityManager.setAuthnEnabled(true);
		try {
			// This request carries no credentials, so it is refused once authentication is on.
			assertEquals(401, call("GET", "/usagerecords/job?query=consumerId=alice", "application/xml", null).statusCode());
		} finally {
			SecurityManager.setAuthnEnabled(false);
		}
	}
}

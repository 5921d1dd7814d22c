/*
 * Tests query parsing and the record rules: each operator symbol, comma-separated values kept
 * whole, blank and null queries, and malformed clauses. It also tests the start and end time check
 * and the resource type that each record subclass demands.
 */
package org.cytato.accounting.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Map;

import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryHelper;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.exception.QueryFormatException;
import org.junit.Test;

public class QueryAndRecordTest {

	@Test
	public void parseQueryReadsEachOperatorAndLists() throws Exception {
		Map<String, QueryClause> q = QueryHelper.parseQuery(
				"a<=1;b>=2;c<3;d>4;e=x,y;startTime=2013-01-01,2013-12-31");
		assertEquals(QueryOperator.lte, q.get("a").getOperator());
		assertEquals(QueryOperator.gte, q.get("b").getOperator());
		assertEquals(QueryOperator.lt, q.get("c").getOperator());
		assertEquals(QueryOperator.gt, q.get("d").getOperator());
		assertEquals("4", q.get("d").getValue());
		assertEquals(QueryOperator.eq, q.get("e").getOperator());
		assertEquals("x,y", q.get("e").getValue());
		assertEquals("2013-01-01,2013-12-31", q.get("startTime").getValue());
		// A blank query splits into one blank clause, which is skipped.
		assertTrue(QueryHelper.parseQuery(" ").isEmpty());
		// Passes only if the map returned for a null query is writable.
		QueryHelper.parseQuery(null).put("k", new QueryClause("k", QueryOperator.eq, "v"));
	}

	@Test
	public void malformedClausesAreRefused() {
		// These are a clause with no operator, one with an empty key, and a bad second clause
		// after a good first one; each must throw.
		for (String query : new String[] { "consumerId", "=alice", "a=1;b" }) {
			try {
				QueryHelper.parseQuery(query);
				fail(query);
			} catch (QueryFormatException expected) {
			}
		}
	}

	@Test
	public void recordRules() throws Exception {
		JobUsageRecord job = new JobUsageRecord();
		job.setStartTime(new Date(2000));
		try {
			job.setEndTime(new Date(1000));
			fail("end before start");
		} catch (InvalidValueException expected) {
		}
		// The refused setter left the end unset.
		assertNull(job.getEndTime());
		job.setEndTime(new Date(3000));
		try {
			job.setStartTime(new Date(4000));
			fail("start after end");
		} catch (InvalidValueException expected) {
		}

		job.setResourceType("job");
		// The type is right, but consumerId is still missing.
		assertInvalid(job);
		job.setConsumerId("alice");
		job.validate();

		job.setResourceType("network");
		assertInvalid(job);
		// RawUsageRecord keeps only the base checks, so the type "network" passes here but fails
		// for the JobUsageRecord and the VMUsageRecord.
		new RawUsageRecord(job).validate();
		assertInvalid(new VMUsageRecord(job));
		job.setResourceType("VM");
		new VMUsageRecord(job).validate();
	}

	private static void assertInvalid(UsageRecord r) {
		try {
			r.validate();
			fail("valid: " + r);
		} catch (InvalidValueException expected) {
		}
	}
}

/*
 * Exercises UsageTrackerDB against the MongoDB that TestSettings provides: storage round trips,
 * query counting and paging, and the storage and job reports. Each test starts from an emptied
 * store. Records built by add() use their start time as their end time too, so expected values can
 * be worked out by hand from the inputs.
 */
package org.cytato.accounting.usagetracker.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.adapter.EntryFilterRating;
import org.cytato.accounting.datamodel.reports.Report;
import org.cytato.accounting.datamodel.reports.aggregation.AggregatedResult;
import org.cytato.accounting.exception.NotFoundException;
import org.cytato.accounting.datamodel.query.QueryHelper;
import org.cytato.accounting.usagetracker.TestSettings;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.MongoException;

public class UsageTrackerDBTest {

	/**
	 * Parsed in UTC so that day and week boundaries do not move with the host's time zone.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	static {
		DAY.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private UsageTrackerDB db;

	@Before
	public void open() throws Exception {
		// Touching TestSettings runs its static setup before the store is first obtained.
		new TestSettings();
		db = UsageTrackerDB.getStorage();
		// Emptied here because all tests share one database.
		db.clear();
	}

	private RawUsageRecord add(String type, String owner, String start, String... properties) throws Exception {
		RawUsageRecord r = new RawUsageRecord();
		r.setId(UUID.randomUUID().toString());
		r.setConsumerId(owner);
		r.setFullyQualifiedConsumerId("infra.vo1." + owner);
		r.setResourceType(type);
		r.setResourceOwner(owner);
		r.setResourceScope("/testing");
		r.setStartTime(DAY.parse(start));
		r.setEndTime(DAY.parse(start));
		// Properties come as key, value pairs, so their count must be even.
		for (int i = 0; i < properties.length; i += 2)
			r.setResourceSpecificProperty(properties[i], properties[i + 1]);
		db.addUsageRecord(r);
		return r;
	}

	private Report report(String type, String granule) throws Exception {
		Report report = new Report();
		report.setStartPeriod(DAY.parse("2013-01-01 00:00"));
		report.setEndPeriod(DAY.parse("2013-12-31 00:00"));
		report.setResourceType(type);
		report.setDimension("resourceOwner");
		report.setAggregationGranule(granule);
		return report;
	}

	@Test
	public void storesReadsUpdatesAndDeletes() throws Exception {
		// Keys holding a dot, a dollar sign and a backslash must read back unchanged; MongoDB
		// gives dots and dollar signs special meaning in field names.
		RawUsageRecord r = add("storage", "alice", "2013-01-02 10:00", "a.b$c", "x", "count", "42", "x\\y", "z");

		UsageRecord read = db.getUsageRecord(r.getId());
		assertEquals("infra.vo1.alice", read.getFullyQualifiedConsumerId());
		assertEquals(DAY.parse("2013-01-02 10:00"), read.getStartTime());
		assertEquals("x", read.getResourceSpecificProperties().get("a.b$c"));
		assertEquals("z", read.getResourceSpecificProperties().get("x\\y"));
		// A numeric value reads back as a double, so 42 becomes 42.0.
		assertEquals("42.0", read.getResourceSpecificProperties().get("count"));
		assertEquals(1, db.size());
		assertNotNull(read.getCreateTime());

		read.setResourceOwner("bob");
		db.updateUsageRecord(read);
		assertEquals("bob", db.getUsageRecord(r.getId()).getResourceOwner());
		// An update keeps the original create time.
		assertEquals(read.getCreateTime(), db.getUsageRecord(r.getId()).getCreateTime());
		try {
			// Adding a record whose id is already stored must fail with MongoException and leave
			// the count at one.
			db.addUsageRecord(read);
			fail("a second record with the same id was stored");
		} catch (MongoException expected) {
		}
		assertEquals(1, db.size());
		// Only the updated owner is tracked; alice is gone.
		assertEquals(Arrays.asList("bob"), new ArrayList<>(db.getTrackedResourceOwners()));

		db.deleteUsageRecord(r.getId());
		assertEquals(0, db.size());
		try {
			db.getUsageRecord(r.getId());
			fail("deleted record found");
		} catch (NotFoundException expected) {
		}
	}

	@Test
	public void findsAndCountsByQuery() throws Exception {
		add("job", "alice", "2013-01-02 10:00", "cores", "1");
		add("job", "bob", "2013-01-05 10:00", "cores", "4");
		add("job", "carol", "2013-01-06 10:00", "cores", "8");
		add("job", "bob", "2013-03-01 10:00", "cores", "16");

		Map<String, org.cytato.accounting.datamodel.query.QueryClause> query = QueryHelper
				.parseQuery("startTime=2013-01-01,2013-01-31;consumerId=bob,carol,alice;rsp:cores>=2");
		// Among the January records with a listed consumerId, alice has 1 core, so bob with 4 and
		// carol with 8 remain; bob's March record falls outside the range.
		assertEquals(2, db.size(query));
		// Only alice's record has fewer than 4 cores.
		assertEquals(1, db.size(QueryHelper.parseQuery("rsp:cores<4")));
		// bob's two records and carol's one.
		assertEquals(3, db.size(QueryHelper.parseQuery("consumerId=bob,carol")));
		// This is not an equality test: infra.vo1.c matches only infra.vo1.carol.
		assertEquals(1, db.size(QueryHelper.parseQuery("fullyQualifiedConsumerId=infra.vo1.c")));

		Collection<RawUsageRecord> page = db.getUsageRecordByQuery(QueryHelper
				.parseQuery("rsp:cores>1;sortField=rsp:cores;sortOrder=-1;startRecord=1;recordsPerPage=2"));
		Iterator<RawUsageRecord> it = page.iterator();
		assertEquals(2, page.size());
		assertEquals("8.0", it.next().getResourceSpecificProperties().get("cores"));
		assertEquals("4.0", it.next().getResourceSpecificProperties().get("cores"));
	}

	@Test
	public void reportsAndFilters() throws Exception {
		add("storage-status", "alice", "2013-01-02 10:00", "dataVolume", "10", "dataCount", "1");
		add("storage-status", "alice", "2013-01-02 20:00", "dataVolume", "30", "dataCount", "3");
		add("storage-status", "bob", "2013-01-03 10:00", "dataVolume", "100", "dataCount", "5");
		add("storage-status", "alice", "2013-01-06 10:00", "dataVolume", "7", "dataCount", "2");
		add("storage-status", "alice", "2013-02-01 10:00", "dataVolume", "1000", "dataCount", "2");
		// a record without an owner has no value for the dimension and is left out
		add("storage-status", null, "2013-01-04 10:00", "dataVolume", "5", "dataCount", "1");
		add("job", "alice", "2013-01-02 10:00", "jobStart", "100", "jobEnd", "160");
		add("job", "alice", "2013-01-02 11:00", "jobStart", "200", "jobEnd", "215");

		List<AggregatedResult> sum = new ArrayList<>(db.getStorageUsageVolumeReport(report("storage-status", "day")));
		// Daily sums per owner: alice 10 + 30 on 2 January, bob 100, alice 7 on 6 January, and
		// alice 1000 in February.
		assertEquals(4, sum.size());
		assertResult(sum.get(0), "2013-01-02", "alice", 40);
		assertResult(sum.get(1), "2013-01-03", "bob", 100);
		assertResult(sum.get(3), "2013-02-01", "alice", 1000);

		Report monthly = report("storage-status", "month");
		List<AggregatedResult> avg = new ArrayList<>(db.getStorageStatusAvgVolumeReport(monthly));
		assertEquals(3, avg.size());
		// Monthly averages: alice in January is (10 + 30 + 7) / 3, then bob 100, then alice 1000
		// in February.
		assertEquals(47 / 3.0, avg.get(0).getValue(), 1e-9);
		assertEquals(100, avg.get(1).getValue(), 1e-9);
		List<AggregatedResult> last = new ArrayList<>(db.getStorageStatusVolumeReport(monthly));
		// The third entry is alice in February, whose single record holds 1000.
		assertEquals(1000, last.get(2).getValue(), 1e-9);

		List<AggregatedResult> elapsed = new ArrayList<>(db.getJobElapsedTimeReport(report("job", "day")));
		assertEquals(1, elapsed.size());
		// Elapsed times are jobEnd minus jobStart, 60 and 15, which sum to 75 for alice's one day.
		assertEquals(75, elapsed.get(0).getValue(), 1e-9);

		// Sunday-based weeks: 2 and 3 January fall in week 0, 6 January starts week 1
		List<AggregatedResult> weekly = new ArrayList<>(db.getStorageUsageCountEntitiesReport(report("storage-status", "week")));
		// Counts sum dataCount: alice has 1 + 3 in week 0, 2 in week 1 and 2 in February; bob has
		// 5 in week 0.
		assertEquals(4, weekly.size());
		double[] values = weekly.stream().filter(a -> a.getDimensionValue().equals("alice"))
				.mapToDouble(AggregatedResult::getValue).sorted().toArray();
		assertEquals(Arrays.toString(new double[] { 2, 2, 4 }), Arrays.toString(values));
		// week 0 starts on 1 January, week 1 on the first Sunday, week 4 three weeks later
		assertEquals("[2013-01-01, 2013-01-01, 2013-01-06, 2013-01-27]", weekly.stream()
				.map(a -> a.getTime().toString("yyyy-MM-dd")).sorted().collect(Collectors.toList()).toString());

		// With no granule, the filter ranks owners over the whole year by total volume: alice's 10
		// + 30 + 7 + 1000 = 1047 comes ahead of bob's 100.
		Iterator<EntryFilterRating> rating = db.getStorageUsageVolumeFilter(report("storage-status", null)).getRating()
				.iterator();
		EntryFilterRating first = rating.next();
		assertEquals("alice", first.getName());
		assertEquals(1047, first.getValue(), 1e-9);
		assertEquals("bob", rating.next().getName());
	}

	private static void assertResult(AggregatedResult r, String day, String owner, double value) {
		assertEquals(day, r.getTime().toString("yyyy-MM-dd"));
		assertEquals(owner, r.getDimensionValue());
		assertEquals(value, r.getValue(), 1e-9);
	}
}

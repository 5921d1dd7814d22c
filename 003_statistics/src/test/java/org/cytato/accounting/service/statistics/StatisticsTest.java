/*
 * Runs the four statistics computations against a throwaway PostgreSQL database that is created
 * before the class and dropped after it. They run first on empty tables and then on a few inserted
 * rows whose figures are worked out by hand. Admin statements run on the server's postgres
 * database, and inserts run on the test database.
 */
package org.cytato.accounting.service.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatisticsTest {

	private static final String SERVER = "jdbc:postgresql://localhost:5432/";
	private static final String DATABASE = "accounting_statistics_test";

	private static void admin(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	@BeforeClass
	public static void createDatabase() throws Exception {
		// FORCE ends other sessions still connected, so a database left over from an aborted run
		// cannot block the drop.
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
		admin("CREATE DATABASE " + DATABASE);
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		admin("DROP DATABASE IF EXISTS " + DATABASE + " WITH (FORCE)");
	}

	private static Object figure(List<Figure> figures, String id) {
		// Returns null when no figure has the id, so a missing figure and a null value look alike.
		return figures.stream().filter(f -> f.getId().equals(id)).map(Figure::getValue).findFirst().orElse(null);
	}

	private static void insert(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + DATABASE, "postgres", "");
				PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				s.setObject(i + 1, values[i]);
			s.executeUpdate();
		}
	}

	/**
	 * Each service row spans one hour, so its end_time is start plus one hour.
	 */
	private static void service(String clazz, String name, String host, String result, long count, Instant start)
			throws Exception {
		insert("INSERT INTO aggregated_service_usage_record (service_class, service_name, host, operation_result,"
				+ " operation_count, start_time, end_time) VALUES (?, ?, ?, ?, ?, ?, ?)", clazz, name, host, result,
				count, Timestamp.from(start), Timestamp.from(start.plus(1, ChronoUnit.HOURS)));
	}

	@Test
	public void figuresOfEmptyTablesThenOfInsertedRows() throws Exception {
		Statistics calls = new CallStatistics(), storage = new StorageStatistics(), jobs = new JobStatistics(),
				coverage = new CoverageStatistics();

		List<Figure> empty = calls.compute();
		assertEquals(0L, figure(empty, "total"));
		assertNull(figure(empty, "first"));
		assertEquals(Map.of(), figure(empty, "byResult"));
		assertEquals(0L, figure(empty, "last30Days"));
		assertEquals(0L, figure(storage.compute(), "total"));
		assertEquals(0L, figure(jobs.compute(), "total"));
		assertEquals(0L, figure(coverage.compute(), "services"));

		Instant old = Instant.parse("2024-03-01T10:00:00Z");
		// Truncated to seconds so that sub-second digits cannot break the equality check on last.
		Instant recent = Instant.now().minus(2, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
		service("data", "store", "node1", "SUCCESS", 5, old);
		service("data", "fetch", "node2", "FAILED", 2, recent);
		service("compute", "store", "node1", "SUCCESS", 1, Instant.parse("2023-06-01T00:00:00Z"));
		insert("INSERT INTO aggregated_job_usage_record (operation_count) VALUES (?), (?)", 3L, 4L);
		insert("INSERT INTO aggregated_storage_usage_record (operation_type, operation_count) VALUES (?, ?), (?, ?), (?, ?)",
				"READ", 3L, "WRITE", 4L, "READ", 1L);

		List<Figure> c = calls.compute();
		// Three service rows give 5 + 2 + 1 calls.
		assertEquals(8L, figure(c, "total"));
		// first is the earliest start_time; last is the latest end_time, recent plus one hour.
		assertEquals(Instant.parse("2023-06-01T00:00:00Z"), figure(c, "first"));
		assertEquals(recent.plus(1, ChronoUnit.HOURS), figure(c, "last"));
		// SUCCESS sums 5 and 1; comparing through toString also fixes the key order.
		assertEquals("{FAILED=2, SUCCESS=6}", figure(c, "byResult").toString());
		// Only the row started two days ago falls in the last 30 days.
		assertEquals(2L, figure(c, "last30Days"));

		List<Figure> s = storage.compute();
		// READ is 3 + 1 and WRITE is 4, so 8 in all; jobs sum 3 + 4 = 7.
		assertEquals(8L, figure(s, "total"));
		assertEquals("{READ=4, WRITE=4}", figure(s, "byType").toString());
		assertEquals(7L, figure(jobs.compute(), "total"));

		List<Figure> v = coverage.compute();
		// Three distinct class and name pairs (data/store, data/fetch, compute/store) run on two
		// hosts.
		assertEquals(3L, figure(v, "services"));
		assertEquals(2L, figure(v, "nodes"));
		// Calls are grouped by year of start_time; the recent row's year is taken from its ISO
		// string.
		assertEquals("{2023=1, 2024=5, " + recent.toString().substring(0, 4) + "=2}", figure(v, "callsByYear").toString());
	}
}

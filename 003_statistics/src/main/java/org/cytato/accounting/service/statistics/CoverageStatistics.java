/*
 * Reports how many distinct services and hosts appear in the aggregated service usage table, and
 * the calls summed per calendar year, using two read-only queries whose results form the figure
 * list.
 */
package org.cytato.accounting.service.statistics;

import static org.cytato.accounting.service.statistics.AccountingDatabase.query;
import static org.cytato.accounting.service.statistics.AccountingDatabase.table;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cytato.accounting.datamodel.aggregation.AggregatedServiceUsageRecord;
import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.cytato.common.health.api.StatisticsGroup;

@StatisticsGroup(order = 4)
public class CoverageStatistics implements Statistics {

	private static final Duration REFRESH = Duration.ofHours(1);

	@Override
	public String id() {
		return "coverage";
	}

	@Override
	public String title() {
		return "Coverage";
	}

	@Override
	public String description() {
		return "How many services and nodes the accounting has records of, and the calls by year";
	}

	@Override
	public Duration refresh() {
		return REFRESH;
	}

	@Override
	public List<Figure> compute() throws Exception {

		String table = table(AggregatedServiceUsageRecord.class);

		List<Figure> figures = new ArrayList<>();

		// A service is a distinct pair of service_class and service_name, so one name under two
		// classes counts twice; the single aggregate row makes query return this list.
		figures.addAll(query(AggregatedServiceUsageRecord.class,
				"SELECT COUNT(DISTINCT (service_class, service_name)), COUNT(DISTINCT host)"
						+ " FROM " + table,
				row -> List.of(
						Figure.number("services", "Services", row.getLong(1)),
						Figure.number("nodes", "Nodes", row.getLong(2)))));

		Map<String, Long> byYear = new LinkedHashMap<>();

		// Years are keyed as text, e.g. 2021 becomes "2021"; the numeric ORDER BY sets the
		// ascending order the LinkedHashMap keeps, and rows without start_time land under "0"
		// because getInt reads NULL as 0.
		query(AggregatedServiceUsageRecord.class,
				"SELECT EXTRACT(YEAR FROM start_time)::int, SUM(operation_count)"
						+ " FROM " + table + " GROUP BY 1 ORDER BY 1",
				row -> byYear.put(String.valueOf(row.getInt(1)), row.getLong(2)));

		figures.add(Figure.values("callsByYear", "Calls by year", byYear));

		return figures;
	}
}

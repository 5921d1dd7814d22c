/*
 * Computes the service call figures from the aggregated service usage table with three read-only
 * queries: a one-row total with the first and last record times, the per-result sums collected
 * into an ordered map, and the sum for the last 30 days.
 */
package org.cytato.accounting.service.statistics;

import static org.cytato.accounting.service.statistics.AccountingDatabase.query;
import static org.cytato.accounting.service.statistics.AccountingDatabase.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cytato.accounting.datamodel.aggregation.AggregatedServiceUsageRecord;
import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.cytato.common.health.api.StatisticsGroup;

@StatisticsGroup(order = 1)
public class CallStatistics implements Statistics {

	@Override
	public String id() {
		return "calls";
	}

	@Override
	public String title() {
		return "Calls to the Services";
	}

	@Override
	public String description() {
		return "The calls to the services of the infrastructure that the accounting holds";
	}

	@Override
	public List<Figure> compute() throws Exception {

		String table = table(AggregatedServiceUsageRecord.class);

		List<Figure> figures = new ArrayList<>();

		// With no GROUP BY the aggregate yields exactly one row, so query returns the list built
		// for it; COALESCE makes the total 0 on an empty table.
		figures.addAll(query(AggregatedServiceUsageRecord.class,
				"SELECT COALESCE(SUM(operation_count), 0), MIN(start_time), MAX(end_time) FROM " + table,
				row -> {
					List<Figure> totals = new ArrayList<>();
					totals.add(Figure.number("total", "Calls", row.getLong(1)));
					// On an empty table MIN and MAX are NULL, so only the total is kept, e.g.
					// [total=0].
					if (row.getTimestamp(2) != null) {
						totals.add(Figure.instant("first", "First record", row.getTimestamp(2).toInstant()));
						totals.add(Figure.instant("last", "Last record", row.getTimestamp(3).toInstant()));
					}
					return totals;
				}));

		Map<String, Long> byResult = new LinkedHashMap<>();

		// The reader's return value, the map's previous entry, is discarded; the rows reach the
		// figure through the map, whose insertion order keeps the ascending ORDER BY.
		query(AggregatedServiceUsageRecord.class,
				"SELECT operation_result, SUM(operation_count) FROM " + table
						+ " GROUP BY operation_result ORDER BY 1",
				row -> byResult.put(row.getString(1), row.getLong(2)));

		figures.add(Figure.distribution("byResult", "Calls by result", byResult));

		// The cutoff uses the database clock through NOW(), and start_time must be strictly after
		// it.
		Long lastDays = query(AggregatedServiceUsageRecord.class,
				"SELECT COALESCE(SUM(operation_count), 0) FROM " + table
						+ " WHERE start_time > NOW() - INTERVAL '30 days'",
				row -> row.getLong(1));

		figures.add(Figure.number("last30Days", "Calls in the last 30 days", lastDays));

		return figures;
	}
}

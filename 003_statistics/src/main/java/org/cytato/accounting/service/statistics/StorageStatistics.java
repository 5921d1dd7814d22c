/*
 * Sums storage operations per operation_type in one grouped read-only query, then derives the
 * overall total from those per-type sums, returning the total followed by the distribution.
 */
package org.cytato.accounting.service.statistics;

import static org.cytato.accounting.service.statistics.AccountingDatabase.query;
import static org.cytato.accounting.service.statistics.AccountingDatabase.table;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cytato.accounting.datamodel.aggregation.AggregatedStorageUsageRecord;
import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.cytato.common.health.api.StatisticsGroup;

@StatisticsGroup(order = 2)
public class StorageStatistics implements Statistics {

	@Override
	public String id() {
		return "storage";
	}

	@Override
	public String title() {
		return "Operations on the Storage";
	}

	@Override
	public String description() {
		return "The operations on the storage that the accounting holds, by type";
	}

	@Override
	public List<Figure> compute() throws Exception {

		String table = table(AggregatedStorageUsageRecord.class);

		Map<String, Long> byType = new LinkedHashMap<>();

		// The map fills as a side effect in ascending type order; getLong reads a NULL sum as 0.
		query(AggregatedStorageUsageRecord.class,
				"SELECT operation_type, SUM(operation_count) FROM " + table
						+ " GROUP BY operation_type ORDER BY 1",
				row -> byType.put(row.getString(1), row.getLong(2)));

		// Adding the per-type sums in Java avoids a second query; e.g. {read=5, write=3} gives 8,
		// and an empty table gives an empty map and 0.
		long total = byType.values().stream().mapToLong(Long::longValue).sum();

		return List.of(
				Figure.number("total", "Operations", total),
				Figure.distribution("byType", "Operations by type", byType));
	}
}

/*
 * Reports the total job executions, the summed operation_count of the aggregated job usage table,
 * from one read-only query.
 */
package org.cytato.accounting.service.statistics;

import static org.cytato.accounting.service.statistics.AccountingDatabase.query;
import static org.cytato.accounting.service.statistics.AccountingDatabase.table;

import java.util.List;

import org.cytato.accounting.datamodel.aggregation.AggregatedJobUsageRecord;
import org.cytato.common.health.api.Figure;
import org.cytato.common.health.api.Statistics;
import org.cytato.common.health.api.StatisticsGroup;

@StatisticsGroup(order = 3)
public class JobStatistics implements Statistics {

	@Override
	public String id() {
		return "jobs";
	}

	@Override
	public String title() {
		return "Job Executions";
	}

	@Override
	public String description() {
		return "The executions of jobs that the accounting holds";
	}

	@Override
	public List<Figure> compute() throws Exception {

		String table = table(AggregatedJobUsageRecord.class);

		// COALESCE turns the NULL sum of an empty table into 0, and the single aggregate row means
		// the returned Long is never null.
		Long total = query(AggregatedJobUsageRecord.class,
				"SELECT COALESCE(SUM(operation_count), 0) FROM " + table,
				row -> row.getLong(1));

		return List.of(Figure.number("total", "Executions", total));
	}
}

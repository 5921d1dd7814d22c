package org.cytato.accounting.utility.postgresql;

/**
 * Where the records of a class are stored: the table named after the class in snake case, e.g.
 * AggregatedJobUsageRecord in aggregated_job_usage_record.
 */
public class RecordToDBFields {

	private final String tableName;

	public RecordToDBFields(Class<?> clz) {
		// Runs of capitals stay together: VMRecord gives vmrecord, and VM2Record gives vm2_record.
		tableName = clz.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	public String getTableName() {
		return tableName;
	}
}

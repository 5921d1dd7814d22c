package org.cytato.accounting.datamodel.aggregation;

import org.cytato.documentstore.records.AggregatedRecord;

/**
 * Job executions, aggregated; stored in the accounting database.
 */
public class AggregatedJobUsageRecord implements AggregatedRecord<AggregatedJobUsageRecord, Object> {
}

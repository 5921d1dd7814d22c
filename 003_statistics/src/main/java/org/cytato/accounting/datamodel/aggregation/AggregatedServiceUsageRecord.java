package org.cytato.accounting.datamodel.aggregation;

import org.cytato.documentstore.records.AggregatedRecord;

/**
 * Calls to the services, aggregated; stored in the accounting database.
 */
public class AggregatedServiceUsageRecord implements AggregatedRecord<AggregatedServiceUsageRecord, Object> {
}

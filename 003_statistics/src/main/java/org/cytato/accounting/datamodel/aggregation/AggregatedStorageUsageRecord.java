package org.cytato.accounting.datamodel.aggregation;

import org.cytato.documentstore.records.AggregatedRecord;

/**
 * Operations on the storage, aggregated; stored in the accounting database.
 */
public class AggregatedStorageUsageRecord implements AggregatedRecord<AggregatedStorageUsageRecord, Object> {
}

/*
 * Plugs storage records into the generic single-record resource through three hooks: validation
 * delegated to the record, wrapping a UsageRecord as StorageRecord, and a resource-type check.
 */
package org.cytato.accounting.usagetracker.rest.resources.storage;

import org.cytato.accounting.datamodel.StorageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordResource;

public class StorageRecordResource extends AbstractRecordResource<StorageRecord> {
	
	public StorageRecordResource(String id) {
		super(id);
	}

	@Override
	protected void validate(StorageRecord record) throws InvalidValueException {
		record.validate();
	}

	@Override
	protected StorageRecord createRecord(UsageRecord r) {
		return new StorageRecord(r);
	}

	@Override
	protected boolean isCorrectType(UsageRecord r) {
		// The match is case-sensitive, and calling equals on the literal means a null resource
		// type gives false instead of throwing.
		return "storage".equals(r.getResourceType());
	}

}

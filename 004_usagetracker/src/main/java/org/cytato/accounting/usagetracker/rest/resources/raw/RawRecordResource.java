/*
 * Adapts the generic record resource to raw usage records: every incoming usage record passes the
 * type check, is wrapped as a raw record, and is validated by the record's own rules.
 */
package org.cytato.accounting.usagetracker.rest.resources.raw;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordResource;

public class RawRecordResource extends AbstractRecordResource<RawUsageRecord> {

	public RawRecordResource(String id) {
		super(id);
	}

	@Override
	protected void validate(RawUsageRecord usageRecord) throws InvalidValueException {
		// Any InvalidValueException from the record propagates unchanged to the caller.
		usageRecord.validate();
	}

	@Override
	protected RawUsageRecord createRecord(UsageRecord usageRecord) throws InvalidValueException {
		// Building the raw record can itself throw InvalidValueException.
		return new RawUsageRecord(usageRecord);
	}

	// Raw records accept any kind of usage record
	@Override
	protected boolean isCorrectType(UsageRecord usageRecord) {
		return true;
	}
}

/*
 * Plugs VM usage records into the generic single-record resource through three hooks: validation
 * delegated to the record, wrapping a UsageRecord as VMUsageRecord, and a type check.
 */
package org.cytato.accounting.usagetracker.rest.resources.vm;

import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.VMUsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordResource;

public class VMRecordResource extends AbstractRecordResource<VMUsageRecord> {
	
	public VMRecordResource(String id) {
		super(id);
	}

	@Override
	protected void validate(VMUsageRecord record) throws InvalidValueException {
		record.validate();
	}

	@Override
	protected VMUsageRecord createRecord(UsageRecord r) {
		return new VMUsageRecord(r);
	}

	@Override
	protected boolean isCorrectType(UsageRecord r) {
		// The match is case-sensitive against upper-case VM, so a type stored as vm fails it, and
		// a null type gives false.
		return "VM".equals(r.getResourceType());
	}

}

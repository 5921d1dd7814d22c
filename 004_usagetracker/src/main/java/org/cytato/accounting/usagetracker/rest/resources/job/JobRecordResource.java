/*
 * Plugs job usage records into the generic single-record resource through three hooks: wrapping a
 * UsageRecord, validating through the record itself, and a type check.
 */
package org.cytato.accounting.usagetracker.rest.resources.job;

import org.cytato.accounting.datamodel.JobUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordResource;

public class JobRecordResource extends AbstractRecordResource<JobUsageRecord> {

	public JobRecordResource(String id) {
		super(id);
	}

	@Override
	protected JobUsageRecord createRecord(UsageRecord r) {
		return new JobUsageRecord(r);
	}

	@Override
	protected void validate(JobUsageRecord record) throws InvalidValueException {
		record.validate();
	}

	@Override
	protected boolean isCorrectType(UsageRecord r) {
		// The match is case-sensitive, and calling equals on the literal means a null resource
		// type gives false instead of throwing.
		return "job".equals(r.getResourceType());
	}

}

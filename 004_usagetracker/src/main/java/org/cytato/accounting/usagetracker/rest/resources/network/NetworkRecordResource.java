/*
 * Plugs network usage records into the generic single-record resource through three hooks:
 * wrapping a UsageRecord as NetworkUsageRecord, validating through the record itself, and a
 * resource-type check.
 */
package org.cytato.accounting.usagetracker.rest.resources.network;

import org.cytato.accounting.datamodel.NetworkUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordResource;

public class NetworkRecordResource extends AbstractRecordResource<NetworkUsageRecord> {

	public NetworkRecordResource(String id) {
		super(id);
	}

	@Override
	protected NetworkUsageRecord createRecord(UsageRecord r) {
		return new NetworkUsageRecord(r);
	}

	
	@Override
	protected void validate(NetworkUsageRecord record) throws InvalidValueException {
	   
		record.validate();
		
	}

	@Override
	protected boolean isCorrectType(UsageRecord r) {
		// The match is case-sensitive, and calling equals on the literal means a null resource
		// type gives false instead of throwing.
		return "network".equals(r.getResourceType());
	}

}

package org.cytato.accounting.usagetracker.rest.resources.raw;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordsResource;

/**
 * Collection of raw usage records, of any type; each record id below this path is handed to a
 * RawRecordResource.
 */
@Path("/usagerecords/raw")
public class RawRecordsResource extends AbstractRecordsResource<RawUsageRecord> {

	@Override
	public RawUsageRecord createRecord(RawUsageRecord record) {
		// The incoming raw record is copied into a new RawUsageRecord.
		return new RawUsageRecord(record);
	}

	@Path("{usagerecord}")
	public RawRecordResource getRecordResource(@PathParam("usagerecord") String record_id) {
		RawRecordResource out = new RawRecordResource(record_id);
		out.setUserId((String) request.getAttribute("userId"));
		return out;
	}

	@Override
	protected void validate(RawUsageRecord record) throws InvalidValueException {
		record.validate();
	}

}

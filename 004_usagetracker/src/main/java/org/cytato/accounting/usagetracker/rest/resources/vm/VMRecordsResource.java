/*
 * JAX-RS collection for VM usage records at /usagerecords/vm. Raw records become VMUsageRecord
 * objects and are validated by them, and each record id is passed, along with the caller's userId,
 * to a VMRecordResource.
 */
package org.cytato.accounting.usagetracker.rest.resources.vm;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.VMUsageRecord;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryField;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordsResource;

/**
 * Collection of VM usage records; each record id below this path is handed to a
 * VMRecordResource.
 */
@Path("/usagerecords/vm")
public class VMRecordsResource extends AbstractRecordsResource<VMUsageRecord> {

	@Override
	public VMUsageRecord createRecord(RawUsageRecord record) {
		return new VMUsageRecord(record);
	}

	@Path("{usagerecord}")
	public VMRecordResource getRecordResource(@PathParam("usagerecord") String record_id) {
		VMRecordResource out = new VMRecordResource(record_id);
		out.setUserId((String) request.getAttribute("userId"));
		return out;
	}

	@Override
	protected QueryClause getTypeClause() {
		// An exact match, upper-case VM included.
		return new QueryClause(QueryField.RESOURCE_TYPE, QueryOperator.eq, "VM");
	}

	@Override
	protected void validate(VMUsageRecord record) throws InvalidValueException {
		record.validate();
	}

}

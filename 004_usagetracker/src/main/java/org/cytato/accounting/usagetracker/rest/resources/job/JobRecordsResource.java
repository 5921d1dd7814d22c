/*
 * Serves the /usagerecords/job collection by turning raw records into JobUsageRecord, supplying
 * the job resource-type query clause, validating through the record, and handing single-record
 * paths to JobRecordResource.
 */
package org.cytato.accounting.usagetracker.rest.resources.job;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.cytato.accounting.datamodel.JobUsageRecord;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryField;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordsResource;

@Path("/usagerecords/job")
public class JobRecordsResource extends AbstractRecordsResource<JobUsageRecord> {

	@Override
	public JobUsageRecord createRecord(RawUsageRecord record) {
		return new JobUsageRecord(record);
	}
	
	@Path("{usagerecord}")
	public JobRecordResource getRecordResource(
			@PathParam("usagerecord") String record_id) {
		JobRecordResource out=new JobRecordResource(record_id);
		// The object built with new gets only the id, so the userId attribute is copied from the
		// inherited request here.
		out.setUserId((String) request.getAttribute("userId"));
		return out;
	}
	

	@Override
	protected QueryClause getTypeClause() {
		// Uses the same lower-case job string that JobRecordResource.isCorrectType compares
		// against.
		return new QueryClause(QueryField.RESOURCE_TYPE, QueryOperator.eq, "job");
	}

	@Override
	protected void validate(JobUsageRecord record)
			throws InvalidValueException {
	   
		record.validate();
		
	}
	
}

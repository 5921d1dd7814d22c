/*
 * Serves the /usagerecords/network collection by converting raw records to NetworkUsageRecord,
 * supplying the network resource-type query clause, validating through the record, and handing
 * single-record paths to NetworkRecordResource.
 */
package org.cytato.accounting.usagetracker.rest.resources.network;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.cytato.accounting.datamodel.NetworkUsageRecord;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryField;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordsResource;

@Path("/usagerecords/network")
public class NetworkRecordsResource extends AbstractRecordsResource<NetworkUsageRecord> {

	@Override
	public NetworkUsageRecord createRecord(RawUsageRecord record) {
		return new NetworkUsageRecord(record);
	}
	
	@Path("{usagerecord}")
	public NetworkRecordResource getRecordResource(
			@PathParam("usagerecord") String record_id) {
		NetworkRecordResource out=new NetworkRecordResource(record_id);
		// The object built with new gets only the id, so the userId attribute is copied from the
		// inherited request before it is returned.
		out.setUserId((String) request.getAttribute("userId"));
	
		return out;
	}
	

	@Override
	protected QueryClause getTypeClause() {
		// Uses the same lower-case network string that NetworkRecordResource.isCorrectType
		// compares against.
		return new QueryClause(QueryField.RESOURCE_TYPE, QueryOperator.eq, "network");
	}

	@Override
	protected void validate(NetworkUsageRecord record)
			throws InvalidValueException {
	   
		record.validate();
		
	}
	
}

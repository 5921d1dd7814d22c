/*
 * JAX-RS collection for storage records at /usagerecords/storage. It turns incoming raw records
 * into StorageRecord objects, lets them validate themselves, and supplies the type clause for its
 * records. Each record id is passed, along with the caller's userId, to a sub-resource.
 */
package org.cytato.accounting.usagetracker.rest.resources.storage;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.StorageRecord;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryField;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.usagetracker.rest.resources.AbstractRecordsResource;

/**
 * Collection of storage records; each record id below this path is handed to a
 * StorageRecordResource.
 */
@Path("/usagerecords/storage")
public class StorageRecordsResource extends AbstractRecordsResource<StorageRecord> {

	@Override
	public StorageRecord createRecord(RawUsageRecord record) {
		return new StorageRecord(record);
	}

	@Path("{usagerecord}")
	public StorageRecordResource getRecordResource(@PathParam("usagerecord") String record_id) {
		StorageRecordResource out = new StorageRecordResource(record_id);
		out.setUserId((String) request.getAttribute("userId"));
		return out;
	}

	@Override
	protected QueryClause getTypeClause() {
		// Matches only records whose resource type is exactly storage.
		return new QueryClause(QueryField.RESOURCE_TYPE, QueryOperator.eq, "storage");
	}

	@Override
	protected void validate(StorageRecord record) throws InvalidValueException {
		record.validate();
	}

}

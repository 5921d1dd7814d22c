/*
 * Serves one usage record by id over a REST GET as XML. Subclasses convert the stored record into
 * their own type and decide which stored records belong to them. The id comes from the constructor
 * and the caller's id from setUserId, and both must be set before getRecord runs. Access is
 * checked twice: once for the action in general, then against the record's fully qualified
 * consumer id once the record is loaded.
 */
package org.cytato.accounting.usagetracker.rest.resources;

import java.net.UnknownHostException;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.exception.rest.NotAuthorizedException;
import org.cytato.accounting.exception.rest.NotFoundException;
import org.cytato.accounting.exception.rest.ServerErrorException;
import org.cytato.accounting.security.SecurityManager;
import org.cytato.accounting.security.authz.Action;
import org.cytato.accounting.usagetracker.persistence.UsageTrackerDB;

public abstract class AbstractRecordResource <T extends UsageRecord> {

	private String id;
	private String userId;
	private static Logger logger = Logger.getLogger(AbstractRecordResource.class);
	
	public AbstractRecordResource() {}
	
	public AbstractRecordResource(String id) {
		this.id = id;
	}
	
	@GET
	@Produces({MediaType.APPLICATION_XML})
	public T getRecord() throws NotAuthorizedException {
		if (!SecurityManager.isAllowed(userId, Action.READ_RECORD)) {
			logger.info("User " + userId + " doesn't have permission to perform " + Action.READ_RECORD);
			throw new NotAuthorizedException();
		}
		
		// Failures become HTTP errors: an unresolvable storage host becomes a server error, while
		// a missing record or an InvalidValueException from the lookup or from createRecord
		// becomes not found.
		try {
			UsageTrackerDB db = UsageTrackerDB.getStorage();
			UsageRecord r = db.getUsageRecord(id);
			String fullyQualifiedConsumerId = r.getFullyQualifiedConsumerId();
			// This check is scoped to the owner of this particular record, so it can only run
			// after the lookup.
			if (!SecurityManager.isAllowed(userId, Action.READ_RECORD, fullyQualifiedConsumerId)) {
				logger.info("User " + userId + " doesn't have permission to perform " + Action.READ_RECORD + " on record " + id);
				throw new NotAuthorizedException();
			} 
			// A record of the wrong kind is reported as not found rather than returned under
			// another type.
			if (!isCorrectType(r)) {
				String message = "record " + r.getId() + " does not match the requested resource type";
				logger.info(message);
				throw new NotFoundException(message);
			}
			return createRecord(r);
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
			throw new ServerErrorException(e.getMessage());
		} catch (org.cytato.accounting.exception.NotFoundException e) {
			logger.info(e.getMessage(), e);
			throw new NotFoundException(e.getMessage());
		} catch (InvalidValueException e) {
			logger.info(e.getMessage(), e);
			throw new NotFoundException(e.getMessage());
		}
	}
	
	protected abstract void validate(T record) throws InvalidValueException;
	protected abstract T createRecord(UsageRecord r) throws InvalidValueException;
	protected abstract boolean isCorrectType(UsageRecord r);

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}

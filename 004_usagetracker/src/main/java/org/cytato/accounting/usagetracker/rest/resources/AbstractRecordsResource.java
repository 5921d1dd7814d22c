/*
 * Implements the collection side of a usage-record REST resource: inserting a record, listing
 * records by query string or by posted clause, and counting matches. Each entry point first checks
 * that the caller, read from the request attribute "userId", may perform the action at all. Insert
 * then derives and checks the record's fully qualified consumer id, while listings drop each
 * fetched record the caller may not read. Subclasses supply validation, conversion from raw stored
 * records and, optionally, a clause that limits queries to their record type; that clause is
 * merged over the caller's clauses.
 */
package org.cytato.accounting.usagetracker.rest.resources;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.Group;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryHelper;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.exception.QueryFormatException;
import org.cytato.accounting.exception.rest.BadRequestException;
import org.cytato.accounting.exception.rest.NotAuthorizedException;
import org.cytato.accounting.exception.rest.ServerErrorException;
import org.cytato.accounting.security.SecurityManager;
import org.cytato.accounting.security.authz.Action;
import org.cytato.accounting.usagetracker.configuration.Configuration;
import org.cytato.accounting.usagetracker.membership.MembershipRestAPI;
import org.cytato.accounting.usagetracker.persistence.UsageTrackerDB;

public abstract class AbstractRecordsResource <T extends UsageRecord> {

	@Context
	protected HttpServletRequest request;
	
	private static Logger logger = Logger.getLogger(AbstractRecordsResource.class);
	

	/**
	 * Builds the consumer's group chain from the consumer outward, then reverses it. With
	 * membership enabled and a group found, consumer "alice" with group path [a, b] gives [alice,
	 * a, b], which becomes [b, a, alice]. With no group found, or no membership service, it
	 * becomes [defaultGroup, alice].
	 */
	private List<String> getGroupPathFor(String consumerId) {
		List<String> path = new ArrayList<String>();
		path.add(consumerId);
		
		if (Configuration.getInstance().isMembershipServiceEnabled()) {
			String membershipServiceURL = Configuration.getInstance().getMembershipServiceURL();
			MembershipRestAPI membershipService = new MembershipRestAPI(membershipServiceURL);
			
			if (Configuration.getInstance().isMembershipServiceAuthnEnabled()) {
				logger.debug("accessing the membership service with username/password");
				
				String userName = Configuration.getInstance().getMembershipUsername();
				String password = Configuration.getInstance().getMembershipPassword();
				membershipService.setUserToken(userName, password);
			} else {
				logger.debug("accessing the membership service anonymously");
			}
			
			// A null result means no membership was found and falls back to the configured default
			// group, which is "nogroup" when unset.
			Group userGroup = membershipService.getGroups(consumerId);
			if (userGroup != null) {
				logger.debug("Membership found: " + userGroup.toString());
				path.addAll(userGroup.getPath());
			} else {
				logger.warn("Membership not found for consumer " + consumerId);
				path.add(Configuration.getInstance().getDefaultGroup());
			}
		} else {
			logger.info("No membership service available. Using consumerId");
			path.add(Configuration.getInstance().getDefaultGroup());
		}
		Collections.reverse(path);
		
		return path;
	}
	
	/**
	 * Joins the entries with dots by prefixing each with "." and then cutting off the leading one,
	 * so [b, a, alice] gives "b.a.alice". An empty list would make substring(1) throw, but
	 * getGroupPathFor always includes at least the consumer id.
	 */
	private String getStringPath(List<String> groupPath) {		
		String groupPathString = "";
		for (String string : groupPath) {
			groupPathString = groupPathString + "." + string;
		}
		
		groupPathString = groupPathString.substring(1);
		return groupPathString;
	}
	
	//INTERFACCIA REST


	@POST
	@Consumes({MediaType.APPLICATION_XML})
	public String insertUsageRecord(T record) throws NotAuthorizedException {
		logger.info("inserting new usage record...");

		// This is the coarse permission check, made before the body is examined; the finer check
		// against the record's consumer id follows once that id is known.
		if (!SecurityManager.isAllowed(getUserId(), Action.WRITE_RECORD)) {
			logger.info("User " + getUserId() + " doesn't have permission to perform " + Action.WRITE_RECORD);
			throw new NotAuthorizedException();
		}
		
		try {
			if (record.getResourceType() == null || record.getResourceType().isEmpty()) {
				String message = "unable to insert record: a 'resourceType' must be set";
				logger.warn(message);
				throw new BadRequestException(message);
			}
			

			UsageTrackerDB db = UsageTrackerDB.getStorage();
			
			// Only records that arrive without a fully qualified consumer id get one derived from
			// membership; a client-supplied value is kept and is what the following permission
			// check judges.
			if (record.getFullyQualifiedConsumerId() == null) {
				List<String> groupPath = getGroupPathFor(record.getConsumerId());
				String groupPathString = getStringPath(groupPath);
				record.setFullyQualifiedConsumerId(groupPathString);
			}
			if (!SecurityManager.isAllowed(getUserId(), Action.WRITE_RECORD, record.getFullyQualifiedConsumerId())) {
				logger.info("User " + getUserId() + " doesn't have permission to perform '" + Action.WRITE_RECORD + "' over " 
						+ record.getFullyQualifiedConsumerId());
				throw new NotAuthorizedException();
			}
			
			// Any id sent by the client is overwritten, so each insert stores a new record and
			// returns its fresh UUID.
			record.setId(UUID.randomUUID().toString()); // force a new id
			logger.debug("setting record id to '" + record.getId() + "'");
			
			if (SecurityManager.isAuthnEnabled()) {
				record.setCreatorId(getUserId()); // force creator id to the current user id when authentication is active
				logger.debug("forcing creator id to '" + record.getCreatorId() + "'");
			}
			
			// Subclass validation runs after the id and creator are set, so it sees the record as
			// it will be stored; its InvalidValueException becomes a bad request.
			try {
				this.validate(record);	
			} catch (InvalidValueException e) {
				logger.info("invalid data for upload: " + e.getMessage());
				throw new BadRequestException(e.getMessage());
			}

			db.addUsageRecord(record);
			logger.info("record added: " + record.getId());
			return record.getId();
		} catch (UnknownHostException e) {
			logger.error(e.getMessage(), e);
			throw new ServerErrorException(e.getMessage());
		} 
	}
	
	protected abstract void validate(T record) throws InvalidValueException;
	
	//INTERNAL METHODS
	
	public Collection<T> getRecords(Map<String, QueryClause> clauses) {
			// Fetches raw records for the clauses and converts each one through createRecord; no
			// permission filtering happens here, and the shown callers filter afterwards.
			try {
				UsageTrackerDB db = UsageTrackerDB.getStorage();
				Collection<RawUsageRecord> urs = db.getUsageRecordByQuery(clauses);
				return convert(urs);
			} catch (UnknownHostException e) {
				logger.error(e.getMessage(), e);
				throw new ServerErrorException(e.getMessage());
			} 
	}
	
	/**
	 * Wraps the optional type clause in a list, which is empty when the subclass returns null.
	 */
	private List<QueryClause> getTypeSpecificClause() {
		List<QueryClause> out = new Vector<QueryClause>();
		
		QueryClause typeClause = getTypeClause();
		if (typeClause != null) out.add(typeClause);
		
		return out;
	}
	
	/**
	 * The null default means no type restriction; subclasses override it to limit queries to their
	 * record type.
	 */
	protected QueryClause getTypeClause() {
		return null;
	}
	
	@GET
	@Path("/records_size")
	public String getNumberOfRecords(@QueryParam("query") String query)
			throws NotAuthorizedException, QueryFormatException, UnknownHostException {
		
		if (!SecurityManager.isAllowed(getUserId(), Action.READ_RECORD)) {
			logger.info("User " + getUserId() + " doesn't have permission to perform " + Action.READ_RECORD);
			throw new NotAuthorizedException();
		}
		
		// A QueryFormatException from parsing propagates out of this method, whereas the GET
		// listing turns it into a bad request.
		Map<String, QueryClause> params = QueryHelper.parseQuery(query);
		//NOTE: insert type-specific clauses
		for (QueryClause clause : getTypeSpecificClause()) {
			// Type clauses go in after the parsed ones, so a caller's clause on the same key is
			// replaced by the subclass's.
			params.put(clause.getKey(), clause);
		}
		
		UsageTrackerDB db = UsageTrackerDB.getStorage();
		return String.valueOf(db.size(params));
	}


	@POST
	@Path("/query")
	@Consumes({MediaType.APPLICATION_XML})
	@Produces({MediaType.APPLICATION_XML})
	public Collection<T> getRecordsWithPost(@QueryParam("key") String key, QueryClause q) 
			throws NotAuthorizedException {
		
		if (!SecurityManager.isAllowed(getUserId(), Action.READ_RECORD)) {
			logger.info("User " + getUserId() + " doesn't have permission to perform " + Action.READ_RECORD);
			throw new NotAuthorizedException();
		}
		
		Map<String, QueryClause> params = new HashMap<String, QueryClause>();
		// The posted clause is stored under the key taken from the query string, and type clauses
		// then override that key if it matches.
		params.put(key, q);
		for (QueryClause clause : getTypeSpecificClause()) {
			params.put(clause.getKey(), clause);
		}
		
		Collection<T> records = getRecords(params);
		Collection<T> recordsToReturn = new ArrayList<T>();
		// Storage returns records unfiltered, and each is kept only when the caller may read its
		// owning consumer, so the result can be smaller than the number of matches.
		for (T t : records) {
			if (SecurityManager.isAllowed(getUserId(), Action.READ_RECORD, t.getFullyQualifiedConsumerId())) {
				recordsToReturn.add(t);
			} else {
				logger.debug("filtering out record " + t.getId());
			}
		}
		
		return recordsToReturn;
	}

	@GET
	@Produces({MediaType.APPLICATION_XML})
	public Collection<T> getRecords(@QueryParam("query") String query)
			throws NotAuthorizedException {
		
		if (!SecurityManager.isAllowed(getUserId(), Action.READ_RECORD)) {
			logger.info("User " + getUserId() + " doesn't have permission to perform " + Action.READ_RECORD);
			throw new NotAuthorizedException();
		}
		
		try {
			// Same flow as getRecordsWithPost, except that the clauses come from parsing the query
			// string.
			Map<String, QueryClause> params = QueryHelper.parseQuery(query);
			//NOTE: insert type-specific clauses
			for (QueryClause clause : getTypeSpecificClause()) {
				params.put(clause.getKey(), clause);
			}
			Collection<T> records = getRecords(params);
			Collection<T> recordsToReturn = new ArrayList<T>();
			for (T t : records) {
				if (SecurityManager.isAllowed(getUserId(), Action.READ_RECORD, t.getFullyQualifiedConsumerId())) {
					recordsToReturn.add(t);
				} else {
					logger.debug("filtering out record " + t.getId());
				}
			}
			
			return recordsToReturn;
			
		} catch (QueryFormatException e) {
			throw new BadRequestException(e.getMessage());
		}
	}	
	
	/**
	 * Reads the caller id placed on the request as attribute "userId"; it is null when that
	 * attribute is not set.
	 */
	private String getUserId() {
		return (String) request.getAttribute("userId");
	}
	
	private Collection<T> convert (Collection<RawUsageRecord> records) {
		Collection<T> out = new Vector<T>();
		for (RawUsageRecord rawur : records) {
			out.add(createRecord(rawur));
		}
		return out;
	}
	
	protected abstract T createRecord(RawUsageRecord rawur);
	
}

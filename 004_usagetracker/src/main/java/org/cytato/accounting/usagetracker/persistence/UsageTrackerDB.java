package org.cytato.accounting.usagetracker.persistence;

import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.WriteConcern;

import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.cytato.accounting.common.helper.ISClientConnector;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.adapter.EntryFilterRating;
import org.cytato.accounting.datamodel.aggregation.AggregationField;
import org.cytato.accounting.datamodel.aggregation.ResultOptions;
import org.cytato.accounting.datamodel.query.QueryClause;
import org.cytato.accounting.datamodel.query.QueryOperator;
import org.cytato.accounting.datamodel.reports.Report;
import org.cytato.accounting.datamodel.reports.aggregation.AggregatedResult;
import org.cytato.accounting.datamodel.reports.aggregation.FilterRating;
import org.cytato.accounting.datamodel.reports.aggregation.Metric;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.exception.NotFoundException;
import org.cytato.accounting.usagetracker.configuration.Configuration;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class UsageTrackerDB { 

	 /**
	  * Prefix added to every resource-specific property key when it is stored. createUsageRecord
	  * reads back only fields that carry it, so the prefix must stay the same as the one used in
	  * the "$rsp:..." paths of the aggregations.
	  */
	 private static final String RSP_PREFIX = "rsp:";
	 /**
	  * This is a regex replacement string. It writes a single literal backslash followed by DOL,
	  * and decodeKey uses the same text as a regex that matches it.
	  */
	 private static final String DOLLAR = "\\\\DOL";
	 private static final String DOT = "\\\\DOT";
	 /**
	  * As a replacement string this writes two literal backslashes. As a regex in decodeKey it
	  * matches two backslashes.
	  */
	 private static final String BACKSLASH = "\\\\\\\\";

    private static UsageTrackerDB utdb;

    private MongoClient mongo;
    private DB db;
    
    private static DBField[] baseFields = {
    		DBField.RESOURCE_TYPE, 
    		DBField.CONSUMER_ID, 
    		DBField.FULLY_QUALIFIED_CONSUMER_ID,
    		DBField.START_TIME, 
    		DBField.END_TIME, 
    		DBField.CREATOR_ID,
    		DBField.UR_ID,
    		DBField.CREATE_TIME,
    		DBField.MODIFY_TIME,
    		DBField.RESOURCE_OWNER,
    		DBField.RESOURCE_SCOPE
    	};
    
    private static Logger logger = Logger.getLogger(UsageTrackerDB.class); 

    /**
     * Opening the store builds the client and selects the database. It also ensures the
     * usage-record indexes, so the unique id index exists before the first insert.
     */
    private UsageTrackerDB(String hostname, String dbname, int port) throws UnknownHostException {
    	 mongo = new MongoClient( hostname , port);
    	 db = mongo.getDB(dbname);
    	 ensureIndexesForUsageRecords(getUsageRecordsCollection()); 
 	}

 	private UsageTrackerDB(String hostname, String dbname, int port, String username, String password) throws UnknownHostException {
 		mongo = new MongoClient( hostname , port);
 		db = mongo.getDB(dbname);
 		db.authenticate(username, password.toCharArray()); 
 		ensureIndexesForUsageRecords(getUsageRecordsCollection()); 
 	}

 	private boolean isBaseField(String field) {
 		for (DBField f : baseFields) {
 			if (f.toString().equals(field)) return true;
 		}
 		return false;
 	}
 	
 	/**
 	 * The instance is created lazily on first use and then reused. When the remote database is
 	 * enabled, no instance is built here, and the field stays null.
 	 */
 	public static UsageTrackerDB getStorage() throws UnknownHostException {
        if(utdb == null){
        	Configuration conf = Configuration.getInstance();
        	if (conf.isRemoteDBEnabled()) {
        		ISClientConnector cytaToISClient = new ISClientConnector();
        		cytaToISClient.getServerRRFws();
        		
        	} else {
        		 // With authentication enabled, the constructor authenticates against the chosen
        		 // database before it enforces the indexes.
        		 if (conf.isDBAuthnEnabled()) {
                	 utdb = new UsageTrackerDB(conf.getDBHost(), conf.getDBName(), conf.getDBPort(), conf
                				.getDBUser(), conf.getDBPassword());
        		 } else {
                 	 utdb = new UsageTrackerDB(conf.getDBHost(), conf.getDBName(), conf.getDBPort());
        		 }
        	}
        }
        	 
        return utdb;
	}

 	
 	private DBObject createDBObject(UsageRecord ur) {
 		BasicDBObject doc = new BasicDBObject();
 		doc.put(DBField.UR_ID.toString(), ur.getId());
 		if (ur.getCreateTime()!=null)
 			doc.put(DBField.CREATE_TIME.toString(), ur.getCreateTime());
 		doc.put(DBField.CREATOR_ID.toString(), ur.getCreatorId());
 		doc.put(DBField.CONSUMER_ID.toString(), ur.getConsumerId());
 		doc.put(DBField.FULLY_QUALIFIED_CONSUMER_ID.toString(), ur.getFullyQualifiedConsumerId());
 		doc.put(DBField.RESOURCE_TYPE.toString(), ur.getResourceType());
 		doc.put(DBField.RESOURCE_OWNER.toString(), ur.getResourceOwner());
 		doc.put(DBField.RESOURCE_SCOPE.toString(), ur.getResourceScope());
 		if (ur.getStartTime()!=null) {
 			logger.debug("createDBObject.startTime = "+ur.getStartTime());
 			doc.put(DBField.START_TIME.toString(),ur.getStartTime());
 		}
 		if (ur.getEndTime()!=null)
 			doc.put(DBField.END_TIME.toString(), ur.getEndTime());
 		
 		Map<String, String> properties = ur.getResourceSpecificProperties() ;
 		// A property whose key matches a base field name already in the document is skipped.
 		// Stored keys are prefixed and encoded, so they never collide with base fields or with the
 		// dots and dollars that field paths treat as special.
 		for (String key : properties.keySet()) {
 			if (!doc.keySet().contains(key)) {
 				try {
 					// Any numeric text becomes a Double, so it can be summed or averaged by the
 					// aggregations. For example, "42" is stored as 42.0 and "1.5" as 1.5. Text
 					// that parses as neither number is stored unchanged as a string.
 					Double value = Double.parseDouble(properties.get(key));
 					doc.put(RSP_PREFIX+encodeKey(key), value);
 				} catch (NumberFormatException e) {
 					try {
 						Long value = Long.parseLong(properties.get(key));
 						doc.put(RSP_PREFIX+encodeKey(key), value); 					
 					} catch (NumberFormatException e2) {
 						doc.put(RSP_PREFIX+encodeKey(key), properties.get(key));
 					}
 					doc.put(RSP_PREFIX+encodeKey(key), properties.get(key));
 				}
 			}
 		}
 		
 		return doc;
 	}
 	
 	private RawUsageRecord createUsageRecord(DBObject dbo) {
 		RawUsageRecord out = new RawUsageRecord();
 		out.setId((String) dbo.get(DBField.UR_ID.toString()));
 		out.setConsumerId((String) dbo.get(DBField.CONSUMER_ID.toString()));
 		out.setFullyQualifiedConsumerId((String) dbo.get(DBField.FULLY_QUALIFIED_CONSUMER_ID.toString()));
 		out.setCreatorId((String) dbo.get(DBField.CREATOR_ID.toString()));
 		out.setResourceType((String) dbo.get(DBField.RESOURCE_TYPE.toString()));
 		out.setResourceOwner((String) dbo.get(DBField.RESOURCE_OWNER.toString()));
 		out.setResourceScope((String) dbo.get(DBField.RESOURCE_SCOPE.toString()));
 		if (dbo.get(DBField.START_TIME.toString())!=null)
 			try {
 				out.setStartTime((Date) dbo.get(DBField.START_TIME.toString()));				
 			} catch (InvalidValueException e) {
 				logger.error(e.getMessage(),e);
 			}
 		if (dbo.get(DBField.END_TIME.toString())!=null)
 			try {
 				out.setEndTime((Date) dbo.get(DBField.END_TIME.toString()));				
 			} catch (InvalidValueException e) {
 				logger.error(e.getMessage(),e);
 			}
 		if (dbo.get(DBField.CREATE_TIME.toString())!=null)
 			out.setCreateTime((Date) dbo.get(DBField.CREATE_TIME.toString()));
 		for (String key : dbo.keySet()) {
 			if (!isBaseField(key)) {
 				Object value = dbo.get(key);
 				// Only prefixed String, Double and Long values are turned back into properties.
 				// Their text form comes from toString, so a property stored as "42" reads back as
 				// "42.0".
 				if (((value instanceof String) || (value instanceof Double) || (value instanceof Long)) &&
 						key.startsWith(RSP_PREFIX))
 					out.setResourceSpecificProperty(decodeKey(key.substring(RSP_PREFIX.length())), dbo.get(key).toString());
 			}
 		}
 		return out;
 	}
  	

  	/**
  	 * The create time is always overwritten with the current time before insert, so any value the
  	 * caller set is ignored. The support collections and the consumer group are updated only after
  	 * the insert returns.
  	 */
  	public void addUsageRecord(UsageRecord ur) {
  		ur.setCreateTime(new Date());
  		DBCollection coll = getUsageRecordsCollection();
 		logger.info(String.format("inserting new record %s", ur.getId()));
 		coll.insert(createDBObject(ur));
		logger.info("Updating support collections...");
		updateSupportCollections(ur);
 		addConsumerGroup(ur.getFullyQualifiedConsumerId());
 	}
 	
 	/**
 	 * The resource type and scope collections each keep one document per distinct value. Each
 	 * value is inserted only when a lookup finds no match, so repeated records add nothing. This
 	 * check-then-insert is not atomic across concurrent callers.
 	 */
 	private void updateSupportCollections(UsageRecord ur) {
 		DBCollection collResourceTypes = getResourceTypesCollection();
 		BasicDBObject resourceType = new BasicDBObject(DBField.RESOURCE_TYPE.toString(), ur.getResourceType());
 		DBCursor cursorResourceType = collResourceTypes.find(resourceType);
 		if(!cursorResourceType.hasNext()){
 			collResourceTypes.insert(resourceType);
 		}
 		DBCollection collResourceScopes = getResourceScopesCollection();
 		BasicDBObject resourceScope = new BasicDBObject(DBField.RESOURCE_SCOPE.toString(), ur.getResourceScope());
 		DBCursor cursorResourceScope = collResourceScopes.find(resourceScope);
 		if(!cursorResourceScope.hasNext()){
 			collResourceScopes.insert(resourceScope);
 		}
 	}
 	
 	private void updateStatistics(UsageRecord ur) {
 		DBCollection collResourceTypes = getResourceTypesCollection();
 		BasicDBObject resourceType = new BasicDBObject(DBField.RESOURCE_TYPE.toString(), ur.getResourceType());
 		DBCursor cursorResourceType = collResourceTypes.find(resourceType);
 		if(!cursorResourceType.hasNext()){
 			collResourceTypes.insert(resourceType);
 		}
 		DBCollection collResourceScopes = getResourceScopesCollection(); 	
 		BasicDBObject resourceScope = new BasicDBObject(DBField.RESOURCE_SCOPE.toString(), ur.getResourceScope());
 		DBCursor cursorResourceScope = collResourceScopes.find(resourceScope);
 		if(!cursorResourceScope.hasNext()){
 			collResourceScopes.insert(resourceScope);
 		}
 	}
 	
 	private DBCollection ensureIndexesForUsageRecords(DBCollection usageRecordsCollection) {
 		// The unique index on the record id makes a second insert with the same id fail. dropDups
 		// removes any existing duplicates while the index is being built.
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.UR_ID.toString(), 1),
				new BasicDBObject("unique", true).append("dropDups", true));
		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.FULLY_QUALIFIED_CONSUMER_ID.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.CONSUMER_ID.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.END_TIME.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.START_TIME.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.CREATE_TIME.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.RESOURCE_OWNER.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.RESOURCE_SCOPE.toString(), 1));
 		usageRecordsCollection.ensureIndex(new BasicDBObject(DBField.RESOURCE_TYPE.toString(), 1));
 		return usageRecordsCollection;

 	}
 	
 	/**
 	 * Every access to the usage-record collection re-issues the index requests. This keeps queries
 	 * and inserts backed by the indexes, at the cost of an extra round trip per call.
 	 */
 	private DBCollection getUsageRecordsCollection() {
 		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
 		logger.debug("enforcing indexes");
 		return ensureIndexesForUsageRecords(coll); 		
 	}
 	
 	private DBCollection getResourceTypesCollection() {
		DBCollection coll = db.getCollection(DBCollections.RESOURCE_TYPES.toString());
		logger.debug("enforcing indexes");
 		return coll; 		
 	}
 	
 	private DBCollection getResourceScopesCollection() {
		DBCollection coll = db.getCollection(DBCollections.RESOURCE_SCOPES.toString());
		logger.debug("enforcing indexes");
 		return coll; 		
 	}
 	
 	private DBCollection getStatisticsCollection() {
		DBCollection coll = db.getCollection(DBCollections.RESOURCE_TYPES.toString());
		logger.debug("enforcing indexes");
 		return coll; 		
 	}
 	
 	/**
 	 * The create time is carried over from the stored record, so an update never changes it. The
 	 * stored document is replaced as a whole by the new one. A missing id raises
 	 * NotFoundException, which is logged here and not rethrown, so nothing is written.
 	 */
 	public void updateUsageRecord(UsageRecord ur) {
 		DBCollection coll = getUsageRecordsCollection();
 		try {
 			UsageRecord oldUR = getUsageRecord(ur.getId());
 			ur.setCreateTime(oldUR.getCreateTime());
 			DBObject newUR = createDBObject(ur);
 			logger.info(String.format("updating record %s",ur.getId()));
 			coll.update(new BasicDBObject().append("urId", ur.getId()), newUR);
 		} catch (Exception e) {
 			logger.error(e.getMessage(),e);
			e.printStackTrace();
		}
 		
 	}
 	
 	/**
 	 * Long is tried before Double, so "5" compares as an integer, "5.5" as a double, and anything
 	 * else as a string. The key argument does not affect the result.
 	 */
 	private BasicDBObject getDBObject(String key, String op, String value) {
 		try {
		    Long d = Long.parseLong(value); 
		    return new BasicDBObject(op,d);
		} catch (NumberFormatException e) {
			try {
			    Double d = Double.parseDouble(value); 
			    return new BasicDBObject(op,d);				
			} catch (NumberFormatException e2) {
			    return new BasicDBObject(op,value); 				
			}
		}
 	}
 	
 	/**
 	 * This builds a filter from the clauses, plus paging and sort options. Sorting defaults to end
 	 * time. Clauses with reserved aggregation keys set options and add no filter. A later clause
 	 * on the same key replaces an earlier one.
 	 */
 	private EnhancedQuery generateQuery(Map<String, QueryClause> props) {
 		BasicDBObject query = new BasicDBObject();
 		ResultOptions options = new ResultOptions(DBField.END_TIME.toString());
 		logger.debug("after enhanced query preliminary options setting");

 		for(QueryClause clause : props.values()){
 			logger.debug("adding "+clause.getKey()+":"+clause.getValue());
			if(QueryOperator.eq.equals(clause.getOperator())){
 				if(clause.getKey().equals(AggregationField.SORT_FIELD.toString())){
 					logger.debug("generating query with sortField = "+clause.getValue());
 					options.setSortField(clause.getValue());
 				}
 				else if(clause.getKey().equals(AggregationField.SORT_ORDER.toString())){
 					options.setSortOrder(clause.getValue());
 				}
 				else if(clause.getKey().equals(AggregationField.PAGINATION_START_RECORD.toString())){
 					options.setStartRecord(Integer.valueOf(clause.getValue()));
 				}
 				else if(clause.getKey().equals(AggregationField.PAGINATION_RECORDS.toString())){
 					options.setRecordsPerPage(Integer.valueOf(clause.getValue()));
 				} else
 				
 				if(clause.getKey().equals("startTime")){
 					StringTokenizer st=new StringTokenizer(clause.getValue(),",");
 					String from=st.nextToken();
 					String to=st.nextToken();
 					logger.debug("from = "+from);
 					logger.debug("to = "+to);
 					BasicDBObject date=new BasicDBObject();
 					DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
 					Date fromDate=null;
 					Date toDate=null;
 					try {
 						fromDate = df.parse(from);
 						toDate =df.parse(to);
 							
 					}catch (ParseException e) {
 						throw new IllegalArgumentException(e.getMessage(), e);
 	 				}
 					date.append("$gte", fromDate);
 					date.append("$lte", toDate);
 					query.put(clause.getKey(), date);
 					logger.debug("query = "+query.toMap());
 					
 				}else
 				
 				 if(clause.getKey().equals(DBField.FULLY_QUALIFIED_CONSUMER_ID.toString())) {
 					// The value is quoted, so dots in a group name match literally. The leading ^
 					// makes this a prefix match, so "a.b" also selects records of "a.b.c".
 					String pattern = "^"+Pattern.quote(clause.getValue());
 					Pattern match = Pattern.compile(pattern);
 					
 					query.put(clause.getKey(), match);
 					
 				}  else
 					 if(clause.getValue().contains(",")) { 
 						 List<String> listValues=new ArrayList<String>();
 						 StringTokenizer stMultipleValues=new StringTokenizer(clause.getValue(),",");
  						
  						 while (stMultipleValues.hasMoreTokens()) { 
  							String kvMultipleValues=stMultipleValues.nextToken();
  							listValues.add(kvMultipleValues);
 						 }
  						 query.put(clause.getKey(),new BasicDBObject("$in", listValues));
 					} else
					 {		
 					// A single value is matched as a Long, then as a Double, then as a string. The
 					// match must have the same type as the stored field, so "5" does not match a
 					// stored string "5".
 					try {				
    						 Long d = Long.parseLong(clause.getValue()); 
 						logger.debug("Long ------"+clause.getKey()+", "+clause.getValue());
 					    query.put(clause.getKey(), d);
 					} catch (NumberFormatException e) {
 							try {
 							    Double d =  Double.parseDouble(clause.getValue()); 
 								logger.debug("Double ------"+clause.getKey()+", "+clause.getValue());
 							    query.put(clause.getKey(), d);
 							} catch (NumberFormatException e2) {	
 								query.put(clause.getKey(), clause.getValue());		
 							}			
 					}
 				}
 			} 	else
			if(QueryOperator.lt.equals(clause.getOperator())){
				query.put(clause.getKey(), getDBObject(clause.getKey(),"$lt", clause.getValue()));
			} else
			if(QueryOperator.lte.equals(clause.getOperator())){
				query.put(clause.getKey(), getDBObject(clause.getKey(),"$lte", clause.getValue()));
			} else
			if(QueryOperator.gt.equals(clause.getOperator())){
				query.put(clause.getKey(), getDBObject(clause.getKey(),"$gt", clause.getValue()));
			} else
			if(QueryOperator.gte.equals(clause.getOperator())){
				query.put(clause.getKey(), getDBObject(clause.getKey(),"$gte", clause.getValue()));
			} else
				logger.warn("operator '"+clause.getOperator()+"' is not yet supported");
				
		}
		return new EnhancedQuery(query, options);
 	}
	
	public long size() {
		return getUsageRecordsCollection().count(); 
	}

	/**
	 * This counts matches of the generated filter only. Paging and sort options are ignored here.
	 */
	public long size(Map<String, QueryClause> props) {
 		EnhancedQuery query = generateQuery(props);
		return getUsageRecordsCollection().find(query.getQuery()).count(); 
	}

	public Collection<RawUsageRecord> getUsageRecordByQuery(Map<String, QueryClause> props) {
		Collection<RawUsageRecord> out = new Vector<RawUsageRecord>();
		DBCollection coll = null;
 		DBCursor cursor = null;
 
		coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());

		logger.debug("Befor enhanced query");
		EnhancedQuery enhancedQuery = generateQuery(props);
		// The sort order text must parse as an integer, and Mongo accepts 1 or -1. Skip and limit
		// come from the paging options in the same way.
		BasicDBObject sortCriteria = new BasicDBObject(enhancedQuery.getOptions().getSortField(),Integer.valueOf(enhancedQuery.getOptions().getSortOrder()));
 		logger.debug("sortCriteria = "+enhancedQuery.getOptions().getSortField()+" , "+enhancedQuery.getOptions().getSortOrder()); 
		logger.debug("** enhancedQuery = "+enhancedQuery.getQuery());
 		cursor = coll.find(enhancedQuery.getQuery()).sort(sortCriteria)
 				.skip(enhancedQuery.getOptions().getStartRecord())
 				.limit(enhancedQuery.getOptions().getRecordsPerPage());
 		
 		
		logger.debug("found "+cursor.size()+" records");

		
 		while (cursor.hasNext()) {
 			DBObject dbo = cursor.next();

 			out.add(createUsageRecord(dbo));
		}

 		return out;
	}
  	
 	/**
 	 * The record is looked up by its unique id. If no document has that id, NotFoundException is
 	 * thrown.
 	 */
 	public UsageRecord getUsageRecord(String id) throws NotFoundException {
		
		BasicDBObject query=new BasicDBObject();
		query.put(DBField.UR_ID.toString(),id);

		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
  	 
		DBCursor cur = coll.find(query);

		if (cur.hasNext()) {
			DBObject out = cur.next();
			return createUsageRecord(out);
		} else {
			throw new NotFoundException("id");
	}
 	}

 	
	public void deleteUsageRecord(String id) {   
		logger.info(String.format("deleting usage record '%s' ...",id));
		BasicDBObject query=new BasicDBObject();
		query.put(DBField.UR_ID.toString(),id);

		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
		// SAFE makes the call wait for the server to acknowledge the removal. Removing an unknown
		// id is not an error.
		coll.remove(query, WriteConcern.SAFE);

	}

 	
 	/**
 	 * An empty query removes every document. The usage records are cleared first and the consumer
 	 * groups second. The resource type and scope collections are left as they are.
 	 */
 	public void clear() {
 		getTrackedUsers();
  
  		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
		BasicDBObject query=new BasicDBObject();  
		coll.remove(query, WriteConcern.SAFE);
				 
 		coll = db.getCollection(DBCollections.CONSUMERS_RECORDS.toString());
 		query=new BasicDBObject();
 		coll.remove(query, WriteConcern.SAFE);
 	}
 
 	public Collection<RawUsageRecord> getAll() {
 		Collection<RawUsageRecord> out = new Vector<RawUsageRecord>(); 		
 		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
 		BasicDBObject query=new BasicDBObject();
 		DBCursor cur = coll.find(query);
 		while (cur.hasNext()) {
 			DBObject dbo = cur.next();
 			out.add(createUsageRecord(dbo));
 		}
 		
 		return out;
 	}
  

	public Collection<String> getTrackedUsers() { 
		return getDistinct(DBField.CONSUMER_ID.toString());
	}
	
	public Collection<String> getTrackedResourceTypes() {
		List<String> out = new Vector<String>(); 		
 		DBCollection coll = getResourceTypesCollection();
 		DBCursor items = coll.find();
 		while (items.hasNext()) {
 			DBObject dbo = items.next();
 			out.add((String) dbo.get(DBField.RESOURCE_TYPE.toString()));
 		}
 		return out;
	}
	
	public Collection<String> getTrackedResourceScopes() {
		List<String> out = new Vector<String>(); 		 
		DBCollection coll = getResourceScopesCollection();
		DBCursor items = coll.find();
		while (items.hasNext()) {
			DBObject dbo = items.next();
 			out.add((String) dbo.get(DBField.RESOURCE_SCOPE.toString()));
		}
		return out;
	}
	
	public Collection<String> getTrackedResourceOwners() {
  		return getDistinct(DBField.RESOURCE_OWNER.toString());
	}
	
 	public Collection<String> getTrackedGroups() { 
 		return getDistinct(DBField.FULLY_QUALIFIED_CONSUMER_ID.toString());
 	}
  	
 	/**
 	 * Null values are skipped. Other values are returned in their toString form, in the order the
 	 * server gives them.
 	 */
 	private Collection<String> getDistinct(String key) {
 		List<String> out = new Vector<String>(); 		 
 		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
 		List items = coll.distinct(key);
 		for (Object o : items) {
 			if (o!=null) out.add(o.toString()); 			
 		}
 		return out;
 	}


	/**
	 * This returns the latest end time, in milliseconds, among the records of the given owner.
	 * When the owner has no records, or none has an end time, the result is 0.
	 */
	public Long getLastUpdate(String dci) {
 		Long max = 0L;
 		
 		BasicDBObject query=new BasicDBObject();
 		query.put(DBField.RESOURCE_OWNER.toString(),dci);
 		
 		DBCollection coll = db.getCollection(DBCollections.USAGE_RECORDS.toString());
 		DBCursor cur = coll.find(query);
 		
		while (cur.hasNext()) {
 			DBObject dbo = cur.next();
 			// end times are stored as dates; plain millisecond values are accepted too
 			Object endTime = dbo.get(DBField.END_TIME.toString());
 			Long l = (endTime instanceof Date) ? Long.valueOf(((Date) endTime).getTime()) : (Long) endTime;
 			if ((l!=null) && (l > max)) 
 				max = l;
 		}
 
 		return max;
 	}
 	
  	
 	/**
 	 * The boundaries from 'from' to 'to' one granule ("day", "week", "month" or "year") apart, in
 	 * UTC; the last one is 'to' itself.
 	 */
 	public static List<Long> getIntervals(Long from, Long to, String granule) {
 		List<Long> out = new ArrayList<Long>();
 		out.add(from);
 		DateTime current = new DateTime(from, DateTimeZone.UTC);
 		while (true) {
 			if ("week".equals(granule)) current = current.plusWeeks(1);
 			else if ("month".equals(granule)) current = current.plusMonths(1);
 			else if ("year".equals(granule)) current = current.plusYears(1);
 			else current = current.plusDays(1);
 			if (current.getMillis() >= to) break;
 			out.add(current.getMillis());
 		}
 		out.add(to);
 		return out;
 	}
  	
 	/**
 	 * The name is split on dots into a path, for example "a.b.c" becomes [a, b, c]. Empty segments
 	 * are dropped, so "a..b" gives [a, b].
 	 */
 	public void addConsumerGroup(String consumerGroup) {
 		List<String> l = new Vector<String>();
 		StringTokenizer st = new StringTokenizer(consumerGroup,".");
 		while (st.hasMoreTokens()) {
 			l.add(st.nextToken());
 		}
 		addConsumerGroup(l);
 	}
 	
 	/**
 	 * A group is stored once, as an ordered list. A lookup by the whole list matches only that
 	 * exact sequence, so [a, b] and [b, a] are kept as different groups.
 	 */
 	public void addConsumerGroup(List<String> consumerGroup) {

 		logger.info("adding group: "+consumerGroup.toString());
 		DBCollection coll = db.getCollection(DBCollections.CONSUMERS_RECORDS.toString());

 		BasicDBObject query=new BasicDBObject();
 		query.put(DBField.SUBSET_GROUP.toString(), consumerGroup);
 		
 		DBCursor cur = coll.find(query);
 		
  		if (!cur.hasNext()) {
 			DBObject doc = new BasicDBObject();
 			doc.put(DBField.SUBSET_GROUP.toString(), consumerGroup);
 			coll.insert(doc);
 		} 
 		
 	}

  	/**
  	 * A unique index on the group list is requested before reading, so duplicate lists are
  	 * rejected from then on. Each stored list is copied into a plain list of strings.
  	 */
  	public Collection<ArrayList<String>> getConsumersGroup() {
 		Collection<ArrayList<String>> consumersGroup= new ArrayList<ArrayList<String>>();

 		DBCollection collCG = db.getCollection(DBCollections.CONSUMERS_RECORDS.toString());
		collCG.ensureIndex(new BasicDBObject(
				DBField.SUBSET_GROUP.toString(), 1).append("unique", true));

 		BasicDBObject query=new BasicDBObject();
	 		
 		DBCursor cursor = collCG.find(query);
 		
 
		while (cursor.hasNext()) {
			DBObject dbo = cursor.next();
 			BasicDBList dblist= (BasicDBList) dbo.get(DBField.SUBSET_GROUP.toString());
 		
           ArrayList<String> current= new ArrayList<String>();
			for(Object object : dblist)
			{
				current.add((String) object);
			} 
 			
			consumersGroup.add(current);
 				
 		}  

		return consumersGroup;
    }

 	// escapes '\', '$' and '.' so that the key can be used as a field name
 	private String encodeKey(String key) {
	  // Backslashes are escaped first, so the backslashes added by the next two replacements are
	  // not doubled again. Example: "a.b$c" becomes "a\DOTb\DOLc", and "x\y" becomes "x\\y".
	  key = key.replaceAll("\\\\",BACKSLASH);
	  key = key.replaceAll("\\$",DOLLAR);
	  key = key.replaceAll("\\.",DOT);
 	  return key;
	}
		
 	private String decodeKey(String key) {
	  // Doubled backslashes are set aside first (field names hold no NUL), so the second one is not
	  // read as the start of a marker, and restored last. Each marker is matched as a literal
	  // backslash followed by its name, so "a\DOTb\DOLc" returns to "a.b$c".
	  key = key.replaceAll(BACKSLASH, "\u0000");
	  key = key.replaceAll(DOT, ".");
	  key = key.replaceAll(DOLLAR, "\\$");
	  key = key.replace('\u0000', '\\');
	  return key;
	}
	
 	public FilterRating getTaskWorkerTimeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		// The group key comes from the report without time buckets, giving one total per dimension
		// value. Each record adds its end minus start. A record that lacks either field adds
		// nothing.
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		List<String> workingTime=new ArrayList();
		workingTime.add("$rsp:usageEnd");
		workingTime.add("$rsp:usageStart");
		group.put("taskWorkerTime", 
				new BasicDBObject("$sum",
						new BasicDBObject("$subtract",workingTime)
				)
		);
		DBObject groupClause = new BasicDBObject("$group", group);
		// Only records where the report dimension exists are aggregated, so every result has a
		// dimension value to read.
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			// Sums may come back as Integer, Long or Double. Parsing their text turns them all
			// into a double.
			double volume = Double.parseDouble(obj.get("taskWorkerTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("taskWorkerTime = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
 	}
	
 	public FilterRating  getTaskNetworkTrafficInputFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("taskNetworkTrafficInput", new BasicDBObject("$sum","$"+report.getReportProperty()));   			
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double networkTrafficIn = Double.parseDouble(obj.get("taskNetworkTrafficInput").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("networkTrafficIn = "+networkTrafficIn);
			rating.add(new EntryFilterRating(filter, networkTrafficIn));
		}
		out.setRating(rating);
		return out;
	}
	
	
 	public FilterRating  getTaskNetworkTrafficOutputFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("taskNetworkTrafficOutput", new BasicDBObject("$sum","$"+report.getReportProperty()));       		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("taskNetworkTrafficOutput").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	
	public FilterRating getTaskCountProcessorsFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("taskCountProcessors", new BasicDBObject("$sum", "$rsp:processors"));   		 		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("taskCountProcessors").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	
	public FilterRating getJobNetElapsedTimeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("jobNetElapsedTime", new BasicDBObject("$sum","$rsp:wallDuration"));  		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("jobNetElapsedTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("jobNetElapsedTime = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	
	public FilterRating getJobElapsedTimeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		List<String> workingTime=new ArrayList<String>();
		workingTime.add("$rsp:jobEnd");
		workingTime.add("$rsp:jobStart");  		
		group.put("jobElapsedTime", new BasicDBObject("$sum",
									new BasicDBObject("$subtract",workingTime)
									)
		);
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("jobElapsedTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("jobElapsedTime = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getJobCountJobsFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("jobCountJobs", new BasicDBObject("$sum", 1));  		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("jobCountJobs").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getServiceCountOperationsFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("serviceCountOperations", new BasicDBObject("$sum","$rsp:invocationCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("Group clause "+groupClause);
		DBObject matchClause=MongoAggregationHelper.generateMatchClause(report);
		logger.debug("Match clause "+matchClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		DBCollection usageRecordsCollection=getUsageRecordsCollection();
		logger.debug("usage collection "+usageRecordsCollection);		
		AggregationOutput output = usageRecordsCollection.aggregate(matchClause,existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double serviceCountOperations = Double.parseDouble(obj.get("serviceCountOperations").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("serviceCountOperations = "+serviceCountOperations);
			rating.add(new EntryFilterRating(filter, serviceCountOperations));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getServiceAvgInvocationTimeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("serviceAvgInvocationTime", new BasicDBObject("$avg","$rsp:averageInvocationTime"));
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double serviceAvgInvocationTime = Double.parseDouble(obj.get("serviceAvgInvocationTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("serviceAvgInvocationTime = "+serviceAvgInvocationTime);
			rating.add(new EntryFilterRating(filter, serviceAvgInvocationTime));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageStatusAvgEntitiesFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageStatusAvgEntities", new BasicDBObject("$avg","$rsp:dataCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageStatusAvgEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("storageStatusAvgEntities = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageStatusAvgVolumeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageStatusAvgVolume", new BasicDBObject("$avg","$rsp:dataVolume"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageStatusAvgVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("storageStatusAvgVolume = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageStatusVolumeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		// $last takes the value from the last record in each group, in input order. No sort stage
		// comes before it, so which record counts as last is not fixed.
		group.put("storageStatusVolume", new BasicDBObject("$last","$rsp:dataVolume"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageStatusVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("storageStatusVolume = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageStatusEntitiesFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageStatusEntities", new BasicDBObject("$avg","$rsp:dataCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageStatusEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("storageStatusEntities = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageUsageVolumeFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageUsageVolume", new BasicDBObject("$sum","$rsp:dataVolume"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageUsageVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageUsageCountEntitiesFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageUsageCountEntities", new BasicDBObject("$sum","$rsp:dataCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageUsageCountEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public FilterRating getStorageUsageCountOperationsFilter(Report report){
		FilterRating out= new FilterRating();
		TreeSet<EntryFilterRating> rating=new TreeSet<EntryFilterRating>();
		DBObject group = MongoAggregationHelper.generateGroupClause(report, false); 
		group.put("storageUsageCountOperations", new BasicDBObject("$avg","$rsp:dataCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause);
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			double volume = Double.parseDouble(obj.get("storageUsageCountOperations").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("count = "+volume);
			rating.add(new EntryFilterRating(filter, volume));
		}
		out.setRating(rating);
		return out;
	}
	public Collection<AggregatedResult> getTaskNetworkTrafficOutputReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		// The group key includes time buckets at the report granule. The results are sorted by the
		// report's sort clause, and then again in memory by AggregatedResult order.
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("taskNetworkTrafficOutput", new BasicDBObject("$sum","$"+report.getReportProperty()));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			// The bucket time is rebuilt from the time parts stored in the group key.
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("taskNetworkTrafficOutput").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"taskNetworkTrafficOutput = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	
	public Collection<AggregatedResult> getTaskNetworkTrafficInputReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("taskNetworkTrafficInput", new BasicDBObject("$sum","$"+report.getReportProperty()));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("taskNetworkTrafficInput").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"taskNetworkTrafficInput = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
		
	}
	public Collection<AggregatedResult> getTaskWorkerTimeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		List<String> workingTime=new ArrayList();
		workingTime.add("$rsp:usageEnd");
		workingTime.add("$rsp:usageStart");  		
		group.put("taskWorkerTime", new BasicDBObject("$sum", 
									new BasicDBObject("$subtract",workingTime)
									)
		);
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			// The difference between end and start is added per record and then summed over each
			// bucket. For example, records with 10 and 5 as their differences give 15.
			double volume = Double.parseDouble(obj.get("taskWorkerTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"taskWorkerTime = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
		
	}
	public Collection<AggregatedResult> getTaskCountProcessorsReport(Report report){
		Collection<AggregatedResult> out= new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("taskCountProcessors", new BasicDBObject("$sum","$rsp:processors"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("taskCountProcessors").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"taskCountProcessors = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getJobNetElapsedTimeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("jobNetElapsedTime", new BasicDBObject("$sum","$rsp:wallDuration"));       		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("jobNetElapsedTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"jobNetElapsedTime = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getJobElapsedTimeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		List<String> workingTime=new ArrayList();
		workingTime.add("$rsp:jobEnd");
		workingTime.add("$rsp:jobStart");  
		group.put("jobElapsedTime", new BasicDBObject("$sum",
									new BasicDBObject("$subtract",workingTime)
									)
		);
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("jobElapsedTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"jobElapsedTime = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}

	/**
	 * Each matching record counts 1, so the value is the number of records in each bucket.
	 */
	public Collection<AggregatedResult> getJobCountJobsReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("jobCountJobs", new BasicDBObject("$sum",1));  		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("jobCountJobs").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"jobCountJobs = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getServiceCountOperationsReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("serviceCountOperations", new BasicDBObject("$sum","$rsp:invocationCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("serviceCountOperations").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"serviceCountOperations = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getServiceAvgInvocationTimeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("serviceAvgInvocationTime", new BasicDBObject("$avg","$rsp:averageInvocationTime"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		logger.debug("groupClause = "+groupClause);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double avgInvocationTime = Double.parseDouble(obj.get("serviceAvgInvocationTime").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"serviceAvgInvocationTime = "+avgInvocationTime);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.AVG,avgInvocationTime,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageUsageVolumeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("storageUsageVolume", new BasicDBObject("$sum","$rsp:dataVolume"));      		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double dataCount = Double.parseDouble(obj.get("storageUsageVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"storageUsageVolume = "+dataCount);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,dataCount,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageUsageCountEntitiesReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("storageUsageCountEntities", new BasicDBObject("$sum","$rsp:dataCount"));   		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double dataCount = Double.parseDouble(obj.get("storageUsageCountEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"storageUsageCountEntities = "+dataCount);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.SUM,dataCount,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageUsageCountOperationsReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("storageUsageCountOperations", new BasicDBObject("$sum","$rsp:dataCount"));   		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double dataCount = Double.parseDouble(obj.get("storageUsageCountOperations").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"storageUsageCountOperations = "+dataCount);
	  
			// This sums data counts per bucket but labels the result as COUNT, not SUM.
			AggregatedResult current = new AggregatedResult(time,Metric.COUNT,dataCount,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageStatusEntitiesReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		// This takes the last record's data count in each bucket. The sort runs after grouping, so
		// it does not decide which record is last.
		group.put("storageStatusEntities", new BasicDBObject("$last","$rsp:dataCount"));      		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double dataVolume = Double.parseDouble(obj.get("storageStatusEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"storageStatusEntities = "+dataVolume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.COUNT,dataVolume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageStatusVolumeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("storageStatusVolume", new BasicDBObject("$last","$rsp:dataVolume"));      		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double dataVolume = Double.parseDouble(obj.get("storageStatusVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"storageStatusVolume = "+dataVolume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.COUNT,dataVolume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageStatusAvgEntitiesReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true);
		group.put("storageStatusAvgEntities", new BasicDBObject("$avg","$rsp:dataCount"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("storageStatusAvgEntities").toString());
			String filter= idField.get(report.getDimension()).toString();
			logger.debug("dimension = "+filter+" - "+"avgEntities = "+volume);
	  
			AggregatedResult current = new AggregatedResult(time,Metric.AVG,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}
	public Collection<AggregatedResult> getStorageStatusAvgVolumeReport(Report report){
		Collection<AggregatedResult> out = new ArrayList<AggregatedResult>();
		DateTime time=null;
		DBObject group = MongoAggregationHelper.generateGroupClause(report, true); 
		group.put("storageStatusAvgVolume", new BasicDBObject("$avg","$rsp:dataVolume"));        		
		DBObject groupClause = new BasicDBObject("$group", group);
		DBObject existClause=MongoAggregationHelper.generateExistMatchClause(report.getDimension(), true);
		logger.debug("Exist clause "+existClause);
		AggregationOutput output = getUsageRecordsCollection().aggregate(MongoAggregationHelper.generateMatchClause(report),existClause,groupClause,MongoAggregationHelper.generateSortClause(report));
		for (DBObject obj: output.results()) {
			DBObject idField = (DBObject) obj.get("_id");
			time = MongoAggregationHelper.generateAggregationTime(idField, report.getAggregationGranule());
			double volume = Double.parseDouble(obj.get("storageStatusAvgVolume").toString());
			String filter= idField.get(report.getDimension()).toString();
	  
			AggregatedResult current = new AggregatedResult(time,Metric.AVG,volume,filter);
			out.add(current);
		}
		Collections.sort((List)out);
		return out;
	}



	
}

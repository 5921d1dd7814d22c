/*
 * Holds one usage entry: owner, consumer, data type, scope, a millisecond timestamp and a value.
 * It is built either from a MongoDB group result, whose _id carries the fields and the calendar
 * day, or directly from given values. ResultSet groups and sums these entries by their fields and
 * timestamp.
 */
package org.cytato.accounting.usagetracker.persistence;

import com.mongodb.DBObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

class Record {

	private static Logger logger=Logger.getLogger(Record.class);

	private String resourceOwner;

	private String consumerId;

	private String dataType;

	private String scope;

	private Long timestamp;

	private Double value;

	/**
	 * Reads resourceOwner, consumerId, rsp:dataType, resourceScope, year, month and day from the
	 * _id sub-document, and the value from the top-level field named valueKey. A missing field
	 * fails with NullPointerException, and a negative value fails with Exception.
	 */
	public Record(DBObject obj,String valueKey) throws Exception{
		DBObject idField=(DBObject)obj.get("_id");
		resourceOwner=idField.get("resourceOwner").toString();
		consumerId=idField.get("consumerId").toString();
		dataType=idField.get("rsp:dataType").toString();
		scope=idField.get("resourceScope").toString();
		value=Double.valueOf(obj.get(valueKey).toString());
		if (value<0){
			throw new Exception("Negative value found ("+value+"). Discarding");
		}
		// The timestamp is midnight GMT of the grouped day; for example, month 3 is stored as
		// Calendar.MONTH 2. The hour is set and the minute, second and millisecond are cleared so
		// that the current time of day from Calendar.getInstance does not leak in.
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(idField.get("day").toString()));
		//month starts at 0
		cal.set(Calendar.MONTH, Integer.valueOf(idField.get("month").toString())-1);
		cal.set(Calendar.YEAR, Integer.valueOf(idField.get("year").toString()));
		timestamp=cal.getTimeInMillis();

		logger.debug("Record created with value "+getValue()+" and timestamp "+getTimestamp());
	}

	/**
	 * Applies no sign check, unlike the MongoDB constructor, and keeps resourceType in dataType.
	 */
	public Record(String resourceOwner,String consumerId,String resourceType,String scope,Long timestamp,Double value){
		this.resourceOwner=resourceOwner;
		this.consumerId=consumerId;
		this.dataType=resourceType;
		this.scope=scope;
		this.timestamp=timestamp;
		this.value=value;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getResourceOwner() {
		return resourceOwner;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public String getResourceType() {
		return dataType;
	}


	public String getScope() {
		return scope;
	}

	public Double getValue() {
		return value;
	}
}

package org.cytato.accounting.usagetracker.persistence;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.reports.Report;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MongoAggregationHelper {

	private static Logger logger=Logger.getLogger(MongoAggregationHelper.class);
	
	/**
	 * Builds a $match stage that keeps documents where the field holds a value other than null
	 * (exist=true) or is missing (exist=false).
	 */
	public static DBObject generateExistMatchClause(String filter, boolean exist){
		logger.debug("Filter = "+filter);
		BasicDBObject matchClause = new BasicDBObject();
		BasicDBObject condition = new BasicDBObject("$exists",exist);
		if (exist) condition.append("$ne", null);
		matchClause.append(filter,condition);
		DBObject match = new BasicDBObject("$match", matchClause);
		return match;
	}

	/**
	 * startTime is bounded inclusively on both ends. Each filter becomes an $in on its list, and
	 * null entries in the filter map are skipped.
	 */
	public static DBObject generateMatchClause(Report report)	{
		//create the match clause
		BasicDBObject matchClause = new BasicDBObject();
		
		//set time interval constraint
		matchClause.append("startTime", 
				new BasicDBObject("$gte", report.getStartPeriod()).append("$lte", report.getEndPeriod()));
		
		//set resourceType constraint
		matchClause.append("resourceType", report.getResourceType());
		
		//extract filter from report
		if(report.getFilters()!=null){
			Map<String, List<String>> filters = report.getFilters();
			for(Map.Entry<String, List<String>> entry: filters.entrySet()){
				if(entry!=null){
					String filterName = entry.getKey();
					List<String> filterValues = entry.getValue();
					//set filters constraint
					matchClause.append(filterName, new BasicDBObject("$in", filterValues));
				}
			}
		}

		//create match clause
		DBObject match = new BasicDBObject("$match",matchClause);

		logger.debug("match clause = "+matchClause);

		return match;
	}

	/**
	 * The sort keys must match the _id fields produced by generateGroupClause for the same
	 * granule. Any other granule leaves the sort document empty.
	 */
	public static DBObject generateSortClause(Report report){
		//create sort clause
		BasicDBObject sortFields = new BasicDBObject();
		if(report.getAggregationGranule().toString().equals("week")){
			sortFields.append("_id.year", 1);
			sortFields.append("_id.week",1);
		}
		else if(report.getAggregationGranule().toString().equals("year"))
			sortFields.append("_id.year", 1);
		else if(report.getAggregationGranule().toString().equals("month")){
			sortFields.append("_id.year", 1);
			sortFields.append("_id.month",1);
		}
		else if(report.getAggregationGranule().toString().equals("day")){
			sortFields.append("_id.year", 1);
			sortFields.append("_id.month",1);
			sortFields.append("_id.day",1);
		}
		//NOTE when we have a RAW message we have no granule and no sort is applied
		BasicDBObject sort = new BasicDBObject("$sort",sortFields);

		logger.debug("final sort clause = "+sort);
		
		return sort;
	}

	/**
	 * The _id fields here are exactly the ones Record's constructor reads, so Record can be built
	 * from this stage's output.
	 */
	public static DBObject generateDailyGroupClause(){
		BasicDBObject idField = new BasicDBObject();
		idField.put("resourceOwner",
				"$resourceOwner");
		idField.put("resourceScope",
				"$resourceScope");
		idField.put("resourceType",
				"$resourceType");
		idField.put("consumerId",
				"$consumerId");
		idField.put("rsp:dataType", 
				"$rsp:dataType");
		idField.put("year",
				new BasicDBObject("$year", "$startTime"));
		idField.put("month",
				new BasicDBObject("$month", "$startTime"));
		idField.put("day",
				new BasicDBObject("$dayOfMonth", "$startTime"));
		DBObject groupClause = new BasicDBObject("_id", idField);
		//We keep only the last value for each day
		groupClause.put("rsp:dataVolume",  new BasicDBObject("$last", "$rsp:dataVolume"));
		groupClause.put("rsp:dataCount",  new BasicDBObject("$last", "$rsp:dataCount"));
		return groupClause;
	}
	
	/**
	 * Reads $_id.* fields, so this stage must follow the daily group. It sums each day's last
	 * volumes across everything except the dimension. With a null dimension it groups by day only.
	 */
	public static DBObject generateGroupByDimensionClause(Report report){
		BasicDBObject idField=new BasicDBObject();
		if (report.getDimension()!=null) idField.put(report.getDimension(),"$_id."+report.getDimension());
		idField.put("year", "$_id.year");
		idField.put("month", "$_id.month");
		idField.put("day", "$_id.day");
		DBObject groupClause=new BasicDBObject("_id", idField);
		groupClause.put("rsp:dataVolume", new BasicDBObject("$sum", "$rsp:dataVolume"));
		return groupClause;
	}
	
	/**
	 * When aggregation is disabled, or the granule is unrecognised, the group key holds only
	 * resourceType and the dimension.
	 */
	public static DBObject generateGroupClause(Report report, boolean aggregationEnabled){
		BasicDBObject idField = new BasicDBObject();
		idField.put("resourceType", "$resourceType");
		if(aggregationEnabled){
			//set proper granule if any otherwise nothing is done
			if(report.getAggregationGranule().toString().equals("week")){
				idField.put("year", new BasicDBObject("$year", "$startTime"));
				// MongoDB $week counts weeks starting on Sunday, from 0 to 53.
				idField.put("week",new BasicDBObject("$week", "$startTime"));
			}
			else if(report.getAggregationGranule().toString().equals("year"))
				idField.put("year", new BasicDBObject("$year", "$startTime"));
			else if(report.getAggregationGranule().toString().equals("month")){
				idField.put("year", new BasicDBObject("$year", "$startTime"));
				idField.put("month",new BasicDBObject("$month", "$startTime"));
			}
			else if(report.getAggregationGranule().toString().equals("day")){
				idField.put("year", new BasicDBObject("$year", "$startTime"));
				idField.put("month",new BasicDBObject("$month", "$startTime"));
				idField.put("day", new BasicDBObject("$dayOfMonth", "$startTime"));
			}
			//NOTE when we have a RAW message we have no granule and no aggregation is used
		}	
		//add the report dimension to the group
		idField.put(report.getDimension(), "$"+report.getDimension());
		DBObject groupClause= new BasicDBObject("_id", idField);
		return groupClause;
	}

	/**
	 * Starts from today's midnight in UTC, so fields the granule doesn't set keep today's values.
	 * For example, the year granule keeps the current month and day. The _id values must be
	 * Integers or the casts throw.
	 */
	public static DateTime generateAggregationTime(DBObject idField, String granule) {
		DateTime time = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay();
		if(granule.equals("week")){
			//set the year
			int year = (Integer) idField.get("year");
			//set the week: week 0 starts on 1 January, week n on the year's n-th Sunday
			int week = (Integer) idField.get("week");
			DateTime firstDay = new DateTime(year, 1, 1, 0, 0, DateTimeZone.UTC);
			DateTime firstSunday = firstDay.plusDays((7 - firstDay.getDayOfWeek()) % 7);
			time = week == 0 ? firstDay : firstSunday.plusWeeks(week - 1);
		}
		else if(granule.equals("year")){
			//set the year
			int year = (Integer) idField.get("year");
			time = time.withYear(year);
		}
		else if(granule.equals("month")){
			//set the year
			int year = (Integer) idField.get("year");
			time = time.withYear(year);
			//set the month
			int month = (Integer) idField.get("month");
			time = time.withMonthOfYear(month);
		}
		else if(granule.equals("day")){
			//set the day
			int day = (Integer) idField.get("day");
			//set the month
			int month = (Integer) idField.get("month");
			//set the year
			int year = (Integer) idField.get("year");
			// Year is set first so a day-of-month valid only in the target year is applied after
			// it.
			time = time.withYear(year);
			time = time.withMonthOfYear(month);
			time = time.withDayOfMonth(day);
		}

		logger.debug("time = "+time);
		
		return time;
	}

	
	
}

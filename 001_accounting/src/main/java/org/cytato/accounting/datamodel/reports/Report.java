package org.cytato.accounting.datamodel.reports;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * What a report aggregates: the records of one resource type started within a period, filtered,
 * grouped by a dimension and, where a granule is set, by day, week, month or year.
 */
public class Report {

	/**
	 * Nothing here checks that the end of the period follows its start.
	 */
	private Date startPeriod;
	private Date endPeriod;
	private String resourceType;
	/**
	 * Values are grouped per key, so one key can carry several values.
	 */
	private Map<String, List<String>> filters;
	/**
	 * Left null, results are not grouped by time.
	 */
	private String aggregationGranule;
	private String dimension;
	private String reportProperty;

	public Date getStartPeriod() {
		return startPeriod;
	}

	public void setStartPeriod(Date startPeriod) {
		this.startPeriod = startPeriod;
	}

	public Date getEndPeriod() {
		return endPeriod;
	}

	public void setEndPeriod(Date endPeriod) {
		this.endPeriod = endPeriod;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public Map<String, List<String>> getFilters() {
		return filters;
	}

	/**
	 * Stores the map given, not a copy.
	 */
	public void setFilters(Map<String, List<String>> filters) {
		this.filters = filters;
	}

	public String getAggregationGranule() {
		return aggregationGranule;
	}

	public void setAggregationGranule(String aggregationGranule) {
		this.aggregationGranule = aggregationGranule;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getReportProperty() {
		return reportProperty;
	}

	public void setReportProperty(String reportProperty) {
		this.reportProperty = reportProperty;
	}

}

package org.cytato.accounting.datamodel.reports.aggregation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * List of available metrics.
 * 
 */
@XmlType(name = "Metric")
@XmlEnum
public enum Metric {
	
	/** Average*/
	AVG("avg"),
	/** Number of time*/
	COUNT("count"),
	/** Sum this metric*/
	SUM("sum");
	
	private String name;
	
	private Metric(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the lower-case name, so "avg" is printed instead of "AVG".
	 */
	@Override
	public String toString() {
		return name;
	}
	
}

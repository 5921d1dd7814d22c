/*
 * Holds one computed value together with its time, metric and dimension value, and orders results
 * by time and then by dimension value.
 */
package org.cytato.accounting.datamodel.reports.aggregation;

import org.joda.time.DateTime;

/**
 * One value of a report: the metric of a dimension value over the period starting at a time.
 */
public class AggregatedResult implements Comparable<AggregatedResult> {

	private DateTime time;
	private Metric metric;
	private double value;
	private String dimensionValue;

	public AggregatedResult(DateTime time, Metric metric, double value, String dimensionValue) {
		this.time = time;
		this.metric = metric;
		this.value = value;
		this.dimensionValue = dimensionValue;
	}

	public DateTime getTime() {
		return time;
	}

	public Metric getMetric() {
		return metric;
	}

	public double getValue() {
		return value;
	}

	public String getDimensionValue() {
		return dimensionValue;
	}

	@Override
	public int compareTo(AggregatedResult o) {
		// Metric and value play no part here, so two results that differ only in those compare as
		// equal. A null dimension value throws NullPointerException once the times tie.
		int out = time.compareTo(o.time);
		return out != 0 ? out : dimensionValue.compareTo(o.dimensionValue);
	}

	@Override
	public String toString() {
		return "AggregatedResult [time=" + time + ", metric=" + metric + ", value=" + value + ", dimensionValue="
				+ dimensionValue + "]";
	}

}

/*
 * Holds a timestamp, a dimension value and the sum that ResultSet.getAggregatedResult computes for
 * that pair. The constructor sets the fields and the getters read them.
 */
package org.cytato.accounting.usagetracker.persistence;

class AggregatedResult {
	
	Long timestamp;
	
	String dimension;

	Double value;
	
	public AggregatedResult(Long timestamp, String dimension, Double value) {
		this.timestamp=timestamp;
		this.dimension=dimension;
		this.value=value;
	}

	public Long getTimestamp() {
		return timestamp;
	}


	public String getDimension() {
		return dimension;
	}

	public Double getValue() {
		return value;
	}

}

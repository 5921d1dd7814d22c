package org.cytato.accounting.datamodel.aggregation;

/**
 * Query keys that set how results are sorted and paged instead of filtering them.
 */
public enum AggregationField {
	SORT_FIELD("sortField"),
	SORT_ORDER("sortOrder"),
	PAGINATION_START_RECORD("startRecord"),
	PAGINATION_RECORDS("recordsPerPage");

	private String name;

	private AggregationField(String name) {
		this.name = name;
	}

	/**
	 * Gives the query key, e.g. "startRecord" for PAGINATION_START_RECORD.
	 */
	@Override
	public String toString() {
		return name;
	}
}

/*
 * Carries the sort field, sort order and paging settings for a query's results. It starts with no
 * sort field, a sort order of "1", first record 0 and a page size of 0. The setters store what
 * they get with no range check, so negative values pass through to whatever reads them.
 */
package org.cytato.accounting.datamodel.aggregation;

/**
 * Sorting and paging of a query's results. A page size of 0 means no limit.
 */
public class ResultOptions {

	private String sortField;
	private String sortOrder = "1";
	private int startRecord = 0;
	private int recordsPerPage = 0;

	public ResultOptions() { }

	public ResultOptions(String sortField) {
		this.sortField = sortField;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStartRecord() {
		return startRecord;
	}

	public void setStartRecord(int startRecord) {
		this.startRecord = startRecord;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(int recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

}

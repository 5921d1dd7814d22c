/*
 * Execution report filter keys. toString returns the wire name, such as "jobStatus", instead of
 * the constant name.
 */
package org.cytato.accounting.datamodel.reports.execution;

public enum ExecutionReportFilter {
	EXECUTION_FILTER_DOMAIN("domain"),
	EXECUTION_FILTER_JOBSTATUS("jobStatus");
	
	private String name;

	private ExecutionReportFilter(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}

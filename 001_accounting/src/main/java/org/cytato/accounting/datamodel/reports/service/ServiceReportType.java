package org.cytato.accounting.datamodel.reports.service;

/**
 * Each constant prints through toString as its string.
 */
public enum ServiceReportType {
	/** Used capacity per service (Number of used operations) */
	SERVICE_OPERATIONS_COUNT("service_operations_count"),
	
	/** Average time spent per method call*/
	SERVICE_INVOCATION_TIME_AVG("service_invocaction_time_avg"),
	
	/** Average number of times each method has been invoked*/
	SERVICE_INVOCATION_COUNT_AVG("service_invocation_count_avg");
	

	private String name;

	private ServiceReportType(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}

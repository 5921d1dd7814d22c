/*
 * Service report filter keys. toString returns the field name, for example "serviceClass" for
 * SERVICE_FILTER_SERVICE_CLASS.
 */
package org.cytato.accounting.datamodel.reports.service;

public enum ServiceReportFilter {
	SERVICE_FILTER_SERVICE_CLASS("serviceClass"),
	SERVICE_FILTER_SERVICE_NAME("serviceName"),
	SERVICE_FILTER_DOMAIN("domain");
	
	private String name;

	private ServiceReportFilter(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}

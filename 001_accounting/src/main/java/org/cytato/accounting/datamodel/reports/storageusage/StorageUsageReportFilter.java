/*
 * Storage usage filter keys. toString yields "dataType" or "operationType" instead of the constant
 * name, and this enum offers no reverse lookup.
 */
package org.cytato.accounting.datamodel.reports.storageusage;

public enum StorageUsageReportFilter {
	STORAGE_USAGE_FILTER_DATATYPE("dataType"), 
	STORAGE_USAGE_FILTER_OPERATIONTYPE("operationType");
	
	private String name;

	private StorageUsageReportFilter(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}

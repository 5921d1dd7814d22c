package org.cytato.accounting.datamodel.reports.storageusage;

/**
 * Each constant prints through toString as its lower-case string.
 */
public enum StorageUsageReportType {
	/**
	 * Sum the volume consumed by each data type
	 */
	STORAGE_USAGE_VOLUME("storage_usage_volume"),

	/**
	 * Sum the number of entities consumed by each data type
	 */
	STORAGE_USAGE_ENTITIES_COUNT("storage_usage_entities_count"),
	
	/**
	 * Sum the amount of operations of each kind performed by each data type
	 */
	STORAGE_USAGE_OPERATIONS_COUNT("storage_usage_operations_count");
	
	private String name;

	private StorageUsageReportType(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the string, for example "storage_usage_volume".
	 */
	@Override
	public String toString() {
		return name;
	}
}

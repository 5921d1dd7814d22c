/*
 * Lists four database collection names; each constant's toString returns its stored name, such as
 * "usageRecords" for USAGE_RECORDS.
 */
package org.cytato.accounting.usagetracker.persistence;

public enum DBCollections {

	USAGE_RECORDS("usageRecords"),
    CONSUMERS_RECORDS("consumersRecords"),
    RESOURCE_TYPES("resourceTypes"),
    RESOURCE_SCOPES("resourceScopes");
	
	private String name;
	
	DBCollections(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
}

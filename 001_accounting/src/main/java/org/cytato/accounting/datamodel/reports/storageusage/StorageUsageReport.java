/*
 * Declares a public storage usage report class with no members.
 */
package org.cytato.accounting.datamodel.reports.storageusage;

public class StorageUsageReport {
	
}

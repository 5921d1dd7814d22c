/*
 * Declares a public storage status report class with no members.
 */
package org.cytato.accounting.datamodel.reports.storagestatus;

public class StorageStatusReport {
	
}

/*
 * Declares a public report class with no fields or methods.
 */
package org.cytato.accounting.datamodel.reports;

public class Report_old {
	
}

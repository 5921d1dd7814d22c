/*
 * Declares an abstract base class for reports that has no fields or methods.
 */
package org.cytato.accounting.datamodel.reports;

public abstract class AbstractDelegateReport {

}

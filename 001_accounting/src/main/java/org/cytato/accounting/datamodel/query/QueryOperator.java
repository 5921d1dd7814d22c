package org.cytato.accounting.datamodel.query;

/**
 * The comparisons a query clause can make.
 */
public enum QueryOperator {
	/**
	 * The order carries no meaning; QueryHelper maps symbols through its own arrays.
	 */
	eq, lt, lte, gt, gte
}

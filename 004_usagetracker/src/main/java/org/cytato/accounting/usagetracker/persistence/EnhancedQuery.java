/*
 * Holds a MongoDB query document together with its result options, so both travel as one value
 * that callers can replace piece by piece through the setters.
 */
package org.cytato.accounting.usagetracker.persistence;

import com.mongodb.BasicDBObject;

import org.cytato.accounting.datamodel.aggregation.ResultOptions;

/**
 * 
 * Wraps multiple parameters of a MongoDB query (query & options).
 *
 */
public class EnhancedQuery {

	private BasicDBObject query;
	private ResultOptions options;

	/**
	 * Starts with an empty query document and default options, so a caller can add clauses without
	 * null checks.
	 */
	public EnhancedQuery() {
		query = new BasicDBObject();
		options = new ResultOptions();
	}

	public EnhancedQuery(BasicDBObject query, ResultOptions options) {
		this.query = query;
		this.options = options;
	}

	public BasicDBObject getQuery() {
		return query;
	}

	public void setQuery(BasicDBObject query) {
		this.query = query;
	}

	public ResultOptions getOptions() {
		return options;
	}

	public void setOptions(ResultOptions options) {
		this.options = options;
	}

}

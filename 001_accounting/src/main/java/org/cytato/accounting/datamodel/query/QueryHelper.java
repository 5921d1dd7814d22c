/*
 * Splits a query string on ';' and cuts each clause at the earliest operator symbol in it. The
 * trimmed text after that symbol becomes the value, whatever it contains. SYMBOLS and OPERATORS
 * are parallel by index, so they must change together.
 */
package org.cytato.accounting.datamodel.query;

import java.util.HashMap;
import java.util.Map;

import org.cytato.accounting.exception.QueryFormatException;

/**
 * Parses query strings such as "consumerId=alice;startTime=2013-01-01,2013-12-31;rsp:cores>=2".
 */
public class QueryHelper {

	// Two-character operators come first, so "<=" is not read as "<".
	private static final String[] SYMBOLS = { "<=", ">=", "<", ">", "=" };
	private static final QueryOperator[] OPERATORS = { QueryOperator.lte, QueryOperator.gte, QueryOperator.lt,
			QueryOperator.gt, QueryOperator.eq };

	/**
	 * Clauses are separated by ';'. A later clause on the same key replaces an earlier one.
	 */
	public static Map<String, QueryClause> parseQuery(String query) throws QueryFormatException {
		Map<String, QueryClause> out = new HashMap<String, QueryClause>();
		// A null query gives an empty, writable map rather than null.
		if (query == null)
			return out;
		for (String clause : query.split(";")) {
			if (clause.trim().isEmpty())
				continue;
			QueryClause parsed = parseClause(clause);
			out.put(parsed.getKey(), parsed);
		}
		return out;
	}

	private static QueryClause parseClause(String clause) throws QueryFormatException {
		int at = -1;
		int op = -1;
		for (int i = 0; i < SYMBOLS.length; i++) {
			int index = clause.indexOf(SYMBOLS[i]);
			// Only a strictly earlier index wins, so on a tie the earlier SYMBOLS entry is kept.
			// In "a<=1", "<=" and "<" both sit at index 1, and "<=" is kept. In "k=x<y", "=" at
			// index 1 beats "<" at index 3, which gives eq with the value "x<y".
			if (index >= 0 && (at < 0 || index < at)) {
				at = index;
				op = i;
			}
		}
		if (at < 0)
			throw new QueryFormatException("no operator in clause '" + clause + "'");
		String key = clause.substring(0, at).trim();
		if (key.isEmpty())
			throw new QueryFormatException("no key in clause '" + clause + "'");
		// The value may be empty: "a=" gives eq with the value "".
		String value = clause.substring(at + SYMBOLS[op].length()).trim();
		return new QueryClause(key, OPERATORS[op], value);
	}
}

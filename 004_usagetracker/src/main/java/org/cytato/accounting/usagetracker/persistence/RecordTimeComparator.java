/*
 * Orders records by ascending timestamp; equal timestamps compare as 0.
 */
package org.cytato.accounting.usagetracker.persistence;

import java.util.Comparator;

class RecordTimeComparator implements Comparator<Record>{
	@Override
	public int compare(Record r1, Record r2) {
		return r1.getTimestamp().compareTo(r2.getTimestamp());
	}
}

/*
 * Keeps records in ascending time order and finds the latest one at or before a timestamp.
 */
package org.cytato.accounting.usagetracker.persistence;

import java.util.Set;
import java.util.TreeSet;

class SortedRecords {
	
	/**
	 * A record whose timestamp is already present is not added.
	 */
	Set<Record> records=new TreeSet<>(new RecordTimeComparator());
	
	public void add(Record r){
		records.add(r);
	}
	
	public Record getEarlierRecord(Long timestamp){
		Record previous=null;
		for (Record r:records){
			if (r.getTimestamp()>timestamp) return previous;
			else previous=r;
		}
		return previous;
	}
}

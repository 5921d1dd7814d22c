/*
 * Groups records by the key Helper.getKeyExcluding builds from each record and dimensionKey,
 * keeping each group in time order. It sums the latest value of every group at a given instant.
 */
package org.cytato.accounting.usagetracker.persistence;

import java.util.HashMap;
import java.util.Map;

class DimensionValueMap {

	private String dimensionKey;
	
	private Map<String,SortedRecords> fields2records;
	
	public DimensionValueMap(String dimensionKey){
		this.dimensionKey=dimensionKey;
		this.fields2records=new HashMap<>();
	}
	
	public void add(Record r){
		String key=Helper.getKeyExcluding(r, dimensionKey);
		if (!fields2records.containsKey(key)) fields2records.put(key,new SortedRecords());
		fields2records.get(key).add(r);
	}
	
	/**
	 * A group with no record at or before timestamp adds nothing, so an empty map yields 0.
	 */
	public Double getSumAt(Long timestamp){
		Double out=0D;
		for (String key:fields2records.keySet()){
			Record r=fields2records.get(key).getEarlierRecord(timestamp);
			if (r!=null)out= out+r.getValue();
		}
		return out;
	}
}

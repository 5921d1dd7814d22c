package org.cytato.accounting.usagetracker.persistence;

/**
 * Maps the dimension names used in queries ("resourceOwner", "consumerId", "rsp:dataType",
 * "resourceScope") onto Record fields.
 */
class Helper {

	/**
	 * Concatenates the non-excluded fields in a fixed order, each followed by a tab, so that
	 * different combinations never give the same key. The order must stay fixed so the same record
	 * always yields the same key.
	 */
	public static String getKeyExcluding(Record r, String excluded){
		String out="";
		if (!"resourceOwner".equals(excluded)) out=out+r.getResourceOwner()+"\t";
		if (!"consumerId".equals(excluded)) out=out+r.getConsumerId()+"\t";
		if (!"rsp:dataType".equals(excluded)) out=out+r.getResourceType()+"\t";
		if (!"resourceScope".equals(excluded)) out=out+r.getScope()+"\t";
		return out;
	}
	
	public static String getDimensionValue(Record r, String key) throws Exception{
		if ("resourceOwner".equals(key)) return r.getResourceOwner();
		if ("consumerId".equals(key)) return r.getConsumerId();
		if ("rsp:dataType".equals(key)) return r.getResourceType();
		if ("resourceScope".equals(key)) return r.getScope();
		
		//TO add support for the costumed dimension
		return "all";
	}
}

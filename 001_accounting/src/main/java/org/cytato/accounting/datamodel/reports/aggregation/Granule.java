package org.cytato.accounting.datamodel.reports.aggregation;

/**
 * List of available granularity.
 * 
 */
public enum Granule {
	/** Break down the data per day*/
	DAY("day"),
	
	/** Break down the data per week*/
	WEEK("week"),
	
	/** Break down the data per month*/
	MONTH("month"),
	
	/** Break down the data per year*/
	YEAR("year");
	
	/**
	 * Lower-case form, returned by toName rather than toString.
	 */
	private String name;
	
	private Granule(String name) {
		this.name = name;
	}
	
	public String toName() {
		return name;
	}
	
	// METHODS
		public static Granule toEnum(String text){
	        if(text != null) {
	            for(Granule b : Granule.values()) {
	                if(text.equalsIgnoreCase(b.toName())) {
	                    return b;
	                }
	            }
	        }
	        return null;
	    }
}

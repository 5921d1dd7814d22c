/*
 * Maps two filter constants to lower-camel-case names and offers a case-insensitive lookup from a
 * name back to its constant. JAXB marshals the enum through ObjectAdapter and writes each name as
 * an attribute.
 */
package org.cytato.accounting.datamodel.reports;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.cytato.accounting.datamodel.adapter.ObjectAdapter;

/**
 * List the available generic filters.
 * 
 */
@XmlJavaTypeAdapter(ObjectAdapter.class)
public enum GenericFilter_old {
	CONSUMER_ID("consumerId"), RESOURCE_OWNER("resourceOwner");
	
	@XmlAttribute
    private String name;
	
	private GenericFilter_old(String name) {
		this.name = name;
	}
	
	public String toName() {
		return name;
	}
	
	/**
	 * Scans values() in declaration order. For example "CONSUMERID" matches CONSUMER_ID, but
	 * "CONSUMER_ID" does not, because the stored name has no underscore. Null or unmatched text
	 * returns null and throws nothing.
	 */
	public static GenericFilter_old toEnum(String text){
        if(text != null) {
            for(GenericFilter_old b : GenericFilter_old.values()) {
                if(text.equalsIgnoreCase(b.toName())) {
                    return b;
                }
            }
        }
        return null;
    }
}

package org.cytato.accounting.datamodel.reports.storagestatus;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.datamodel.reports.ReportFilter;

/**
 * Storage Status (or Storage Space) filters.
 * Filters can be used to decrease the amount of data to get from the storage implementation.
 * When a filter is specified, only the elements that pass the filter will be returned.
 * 
 */
@XmlRootElement(name="storageStatusReportFilter")
public enum StorageStatusReportFilter implements ReportFilter{
	/**
	 * Filter by the datatype field.
	 */
	STORAGE_STATUS_FILTER_DATATYPE("dataType"),
	
	/**
	 * Filter by the provider id.
	 */
	STORAGE_STATUS_FILTER_PROVIDERID("providerId");
	
	
	/**
	 * Sent as an XML attribute, and read back by toName.
	 */
	private @XmlAttribute String name;
	
	private StorageStatusReportFilter(String name) {
		this.name = name;
	}
	
	@Override
	public String toName() {
		return name;
	}
	
	@Override
	public StorageStatusReportFilter toEnum(String text){
        if(text != null) {
            for(StorageStatusReportFilter b : StorageStatusReportFilter.values()) {
                if(text.equalsIgnoreCase(b.toName())) {
                    return b;
                }
            }
        }
        return null;
    }
	
}

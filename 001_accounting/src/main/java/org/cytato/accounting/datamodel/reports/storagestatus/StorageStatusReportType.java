package org.cytato.accounting.datamodel.reports.storagestatus;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Serialized under the root element name given here, not the class name.
 */
@XmlRootElement(name="storageStatusReportType")
public enum StorageStatusReportType {
	/**
	 * Max storage volume used by each data type available
	 */
	STORAGE_STATUS_VOLUME("storage_status_volume"),
	
	/**
	 * Max number of entities stored by each data type available
	 */
	STORAGE_STATUS_ENTITIES_COUNT("storage_status_entities_count");
	
	private String name;
	
	private StorageStatusReportType(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the lower-case string, for example "storage_status_volume".
	 */
	@Override
	public String toString() {
		return name;
	}
}

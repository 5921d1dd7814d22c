/*
 * Common contract for report filter enums: a wire name plus a lookup from text to a constant.
 * @XmlSeeAlso registers StorageStatusReportFilter with JAXB.
 */
package org.cytato.accounting.datamodel.reports;

import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.cytato.accounting.datamodel.adapter.ObjectAdapter;
import org.cytato.accounting.datamodel.reports.storagestatus.StorageStatusReportFilter;

/**
 * Represents the base for report filters.
 * 
 */
@XmlJavaTypeAdapter(ObjectAdapter.class)
@XmlSeeAlso({
	StorageStatusReportFilter.class
})
public interface ReportFilter {
	
	public String toName();
	
	// This is an instance method, so a caller needs one constant in hand to look up another.
	public Enum<?> toEnum(String text);
}

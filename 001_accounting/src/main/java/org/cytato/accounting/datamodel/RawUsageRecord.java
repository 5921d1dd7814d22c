/*
 * Usage record that keeps the base validation, so any non-empty resource type passes; the copy
 * constructor rebuilds any record as one.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RawUsageRecord extends UsageRecord {

	private static final long serialVersionUID = 1620847510384127345L;

	public RawUsageRecord() { }

	public RawUsageRecord(UsageRecord r) {
		super(r);
	}
}

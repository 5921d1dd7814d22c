/*
 * Usage record for networks; the copy constructor rebuilds any record as one, and validate also
 * demands the exact resource type "network".
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.exception.InvalidValueException;

@XmlRootElement
public class NetworkUsageRecord extends UsageRecord {

	private static final long serialVersionUID = 8301927465019283745L;

	public NetworkUsageRecord() { }

	public NetworkUsageRecord(UsageRecord r) {
		super(r);
	}

	@Override
	public void validate() throws InvalidValueException {
		validate("network");
	}
}

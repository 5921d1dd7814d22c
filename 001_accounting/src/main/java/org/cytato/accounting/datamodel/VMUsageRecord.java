/*
 * Usage record for VMs; the copy constructor rebuilds any record as one, and validate also demands
 * the resource type "VM", matched case-sensitively.
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.exception.InvalidValueException;

@XmlRootElement
public class VMUsageRecord extends UsageRecord {

	private static final long serialVersionUID = 6019283746501928374L;

	public VMUsageRecord() { }

	public VMUsageRecord(UsageRecord r) {
		super(r);
	}

	@Override
	public void validate() throws InvalidValueException {
		validate("VM");
	}
}

/*
 * Usage record for storage; the copy constructor rebuilds any record as one, and validate also
 * demands the exact resource type "storage".
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.exception.InvalidValueException;

@XmlRootElement
public class StorageRecord extends UsageRecord {

	private static final long serialVersionUID = 2938475610293847561L;

	public StorageRecord() { }

	public StorageRecord(UsageRecord r) {
		super(r);
	}

	@Override
	public void validate() throws InvalidValueException {
		validate("storage");
	}
}

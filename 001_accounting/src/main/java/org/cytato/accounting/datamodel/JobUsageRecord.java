/*
 * Usage record for jobs; the copy constructor rebuilds any record as one, and validate also
 * demands the exact resource type "job".
 */
package org.cytato.accounting.datamodel;

import javax.xml.bind.annotation.XmlRootElement;

import org.cytato.accounting.exception.InvalidValueException;

@XmlRootElement
public class JobUsageRecord extends UsageRecord {

	private static final long serialVersionUID = 4719203548190283716L;

	public JobUsageRecord() { }

	public JobUsageRecord(UsageRecord r) {
		super(r);
	}

	@Override
	public void validate() throws InvalidValueException {
		validate("job");
	}
}

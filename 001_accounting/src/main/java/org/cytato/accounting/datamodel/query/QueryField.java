package org.cytato.accounting.datamodel.query;

/**
 * Record fields that the code queries by name.
 */
public enum QueryField {
	RESOURCE_TYPE("resourceType");

	private String name;

	private QueryField(String name) {
		this.name = name;
	}

	/**
	 * Gives the record field name used as a query key.
	 */
	@Override
	public String toString() {
		return name;
	}
}

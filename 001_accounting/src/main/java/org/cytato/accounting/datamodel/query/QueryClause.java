/*
 * Holds one parsed query condition as a key, an operator and a value; QueryHelper builds these and
 * keys its map by getKey. The no-argument constructor and the setters serve JAXB, which needs them
 * to build a clause from XML.
 */
package org.cytato.accounting.datamodel.query;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One condition of a query: a field, an operator and a value.
 */
@XmlRootElement(name = "queryClause")
public class QueryClause {

	private String key;
	private QueryOperator operator;
	private String value;

	public QueryClause() { }

	public QueryClause(String key, QueryOperator operator, String value) {
		this.key = key;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * Uses the field's toString, so QueryField.RESOURCE_TYPE gives the key "resourceType".
	 */
	public QueryClause(QueryField field, QueryOperator operator, String value) {
		this(field.toString(), operator, value);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public QueryOperator getOperator() {
		return operator;
	}

	public void setOperator(QueryOperator operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

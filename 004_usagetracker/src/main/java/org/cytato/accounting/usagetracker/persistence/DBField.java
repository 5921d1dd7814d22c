/*
 * Maps each persisted record field to the document key it is stored under.
 */
package org.cytato.accounting.usagetracker.persistence;

/**
 * The names of the fields stored in MongoDB.
 */
public enum DBField {

	UR_ID("urId"),
	CREATE_TIME("createTime"),
	CREATOR_ID("creatorId"),
	CONSUMER_ID("consumerId"),
	FULLY_QUALIFIED_CONSUMER_ID("fullyQualifiedConsumerId"),
	RESOURCE_TYPE("resourceType"),
	RESOURCE_OWNER("resourceOwner"),
	RESOURCE_SCOPE("resourceScope"),
	START_TIME("startTime"),
	END_TIME("endTime"),
	MODIFY_TIME("modifyTime"),
	SUBSET_GROUP("subsetGroup");

	private String name;

	DBField(String name) {
		this.name = name;
	}

	/**
	 * Returns the key rather than the constant name, so FULLY_QUALIFIED_CONSUMER_ID concatenates
	 * as fullyQualifiedConsumerId.
	 */
	public String toString() {
		return name;
	}
}

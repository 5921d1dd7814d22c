/*
 * Holds the fields all usage records share, a map of resource-specific properties, and the common
 * rules. The time setters refuse an end before the start as the values arrive. validate checks
 * that consumer and resource type are set, and subclasses call validate(type) to also demand their
 * exact type. The copy constructor lets one record be rebuilt as another subclass.
 */
package org.cytato.accounting.datamodel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cytato.accounting.exception.InvalidValueException;

/**
 * The usage of a resource by a consumer, with the properties that are specific to that resource.
 */
public abstract class UsageRecord implements Serializable {

	private static final long serialVersionUID = 4920380232150263611L;

	private String id;
	private String creatorId;
	private String consumerId;
	private String fullyQualifiedConsumerId;
	private String resourceType;
	private String resourceOwner;
	private String resourceScope;
	private Date createTime;
	private Date startTime;
	private Date endTime;
	private Map<String, String> resourceSpecificProperties = new HashMap<String, String>();

	public UsageRecord() { }

	/**
	 * Strings and Dates are shared by reference, so a Date changed later shows in both records;
	 * only the property map is copied. The times are set directly, skipping checkInterval.
	 */
	public UsageRecord(UsageRecord r) {
		id = r.id;
		creatorId = r.creatorId;
		consumerId = r.consumerId;
		fullyQualifiedConsumerId = r.fullyQualifiedConsumerId;
		resourceType = r.resourceType;
		resourceOwner = r.resourceOwner;
		resourceScope = r.resourceScope;
		createTime = r.createTime;
		startTime = r.startTime;
		endTime = r.endTime;
		resourceSpecificProperties = new HashMap<String, String>(r.resourceSpecificProperties);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	public String getFullyQualifiedConsumerId() {
		return fullyQualifiedConsumerId;
	}

	public void setFullyQualifiedConsumerId(String fullyQualifiedConsumerId) {
		this.fullyQualifiedConsumerId = fullyQualifiedConsumerId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceOwner() {
		return resourceOwner;
	}

	public void setResourceOwner(String resourceOwner) {
		this.resourceOwner = resourceOwner;
	}

	public String getResourceScope() {
		return resourceScope;
	}

	public void setResourceScope(String resourceScope) {
		this.resourceScope = resourceScope;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Checks the new start against the current end before storing it, so a refused value leaves
	 * the field as it was: with the end at 3000 ms, a start of 4000 ms throws.
	 */
	public void setStartTime(Date startTime) throws InvalidValueException {
		checkInterval(startTime, endTime);
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * The parameter shadows the field, so the current start is checked against the new end: a
	 * start of 2000 ms and an end of 1000 ms throws, and the end stays unset.
	 */
	public void setEndTime(Date endTime) throws InvalidValueException {
		checkInterval(startTime, endTime);
		this.endTime = endTime;
	}

	/**
	 * A null on either side skips the check, and equal times pass, since only a strictly earlier
	 * end fails.
	 */
	private static void checkInterval(Date start, Date end) throws InvalidValueException {
		if (start != null && end != null && end.before(start))
			throw new InvalidValueException("the end time " + end + " comes before the start time " + start);
	}

	public Map<String, String> getResourceSpecificProperties() {
		return resourceSpecificProperties;
	}

	/**
	 * Keeps the given map itself rather than a copy, so later changes to it show through the
	 * record.
	 */
	public void setResourceSpecificProperties(Map<String, String> resourceSpecificProperties) {
		this.resourceSpecificProperties = resourceSpecificProperties;
	}

	public void setResourceSpecificProperty(String key, String value) {
		resourceSpecificProperties.put(key, value);
	}

	/**
	 * A record needs at least its consumer and the type of the resource used.
	 */
	public void validate() throws InvalidValueException {
		validateRequired();
	}

	/**
	 * Null and empty values both fail. The consumer is checked first, so a record missing both
	 * reports the consumer.
	 */
	private void validateRequired() throws InvalidValueException {
		if (consumerId == null || consumerId.isEmpty())
			throw new InvalidValueException("a 'consumerId' must be set");
		if (resourceType == null || resourceType.isEmpty())
			throw new InvalidValueException("a 'resourceType' must be set");
	}

	protected void validate(String type) throws InvalidValueException {
		validateRequired();
		// The match is exact and case-sensitive: a resourceType of "vm" fails validate("VM").
		if (!type.equals(resourceType))
			throw new InvalidValueException("the 'resourceType' must be '" + type + "'");
	}

	@Override
	public String toString() {
		// getClass() gives the runtime subclass, so a VMUsageRecord prints under that name.
		return getClass().getSimpleName() + " [id=" + id + ", creatorId=" + creatorId + ", consumerId=" + consumerId
				+ ", fullyQualifiedConsumerId=" + fullyQualifiedConsumerId + ", resourceType=" + resourceType
				+ ", resourceOwner=" + resourceOwner + ", resourceScope=" + resourceScope + ", createTime="
				+ createTime + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", resourceSpecificProperties=" + resourceSpecificProperties + "]";
	}

}

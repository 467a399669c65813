/*
 * One kind of performance event within a shift, implementing IShiftLevelPerformanceEvents with
 * plain getters and setters on top of the shared shift fields. Unknown JSON fields are ignored, so
 * the input may carry more than these fields.
 */
package com.galrivio.ilcore.model;

import com.galrivio.il.commons.dao.entity.IShiftLevelPerformanceEvents;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Performance events of one kind in a shift, as AAP sends them. The type (SYSTEM, DEVICE,
 * DEVICEGROUP) tells what typeId and typeValue name; properties carry extra names such as the
 * statistic name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShiftLevelSystemPerformanceEvents extends ShiftLevelEvents implements IShiftLevelPerformanceEvents {
	private String eventId;
	/**
	 * Decides how typeId and typeValue are to be read; this class only holds the value.
	 */
	private String type;
	private String typeId;
	private String typeValue;
	/**
	 * The condition id and level are kept as strings, exactly as received.
	 */
	private String conditionId;
	private String conditionLevel;
	private String statisticId;
	/**
	 * Separate from the inherited shiftLevelCount; both are taken as sent.
	 */
	private Long totalCount;
	/**
	 * Open map for extra attributes. Jackson fills Object values with its default types, such as
	 * strings, numbers, lists or maps.
	 */
	private Map<String, Object> properties;

	@Override
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	@Override
	public String getConditionId() {
		return conditionId;
	}

	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}

	@Override
	public String getConditionLevel() {
		return conditionLevel;
	}

	public void setConditionLevel(String conditionLevel) {
		this.conditionLevel = conditionLevel;
	}

	@Override
	public String getStatisticId() {
		return statisticId;
	}

	public void setStatisticId(String statisticId) {
		this.statisticId = statisticId;
	}

	@Override
	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}

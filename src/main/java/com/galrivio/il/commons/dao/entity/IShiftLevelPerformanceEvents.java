package com.galrivio.il.commons.dao.entity;

import java.time.Instant;
import java.util.Map;

/**
 * Performance (statistic threshold) events of a system aggregated over a shift, as the analytics
 * module reports them.
 */
public interface IShiftLevelPerformanceEvents {

	/** @return the facility id */
	String getFacilityId();

	/** @return the system id */
	String getSystemId();

	/** @return the event id, a decimal number as text */
	String getEventId();

	/** @return the level the event belongs to: SYSTEM, DEVICE or DEVICEGROUP */
	String getType();

	/** @return the id of the device group for DEVICEGROUP events */
	String getTypeId();

	/** @return the value of the type, e.g. the device id for DEVICE events */
	String getTypeValue();

	/** @return the evaluation condition id */
	String getConditionId();

	/** @return the evaluation condition level (OLC or BLC) */
	String getConditionLevel();

	/** @return the statistic id */
	String getStatisticId();

	/** @return the severity name */
	String getSeverity();

	/** @return the count within the shift */
	Long getShiftLevelCount();

	/** @return the overall count */
	Long getTotalCount();

	/** @return the start of the shift */
	Instant getShiftStartTime();

	/** @return the end of the shift */
	Instant getShiftEndTime();

	/** @return the time of the first occurrence */
	Instant getFirstOccurrenceTime();

	/** @return the time of the last occurrence */
	Instant getLastOccurrenceTime();

	/** @return further properties of the event, e.g. "statistic name" and "device_group_name" */
	Map<String, Object> getProperties();
}

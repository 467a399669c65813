package com.galrivio.il.commons.dao.entity;

import java.time.Instant;

/**
 * Health (device error) events of a system aggregated over a shift, as the analytics module
 * reports them.
 */
public interface IShiftLevelHealthEvents {

	/** @return the facility id */
	String getFacilityId();

	/** @return the system id */
	String getSystemId();

	/** @return the number of the device that raised the error, empty for system level errors */
	String getDeviceNumber();

	/** @return the error id (the device error code) */
	String getErrorId();

	/** @return the error description sent by the device */
	String getErrorDescription();

	/** @return the severity name */
	String getSeverity();

	/** @return the count within the shift */
	Long getShiftLevelCount();

	/** @return the overall count */
	Long getTotalCountMsc();

	/** @return the start of the shift */
	Instant getShiftStartTime();

	/** @return the end of the shift */
	Instant getShiftEndTime();

	/** @return the time of the first occurrence */
	Instant getFirstOccurrenceTime();

	/** @return the acquisition time of the first occurrence, if known */
	Instant getFirstOccurrenceAcquiredTime();

	/** @return the time of the last occurrence */
	Instant getLastOccurrenceTime();

	/** @return the acquisition time of the last occurrence, if known */
	Instant getLastOccurrenceAcquiredTime();
}

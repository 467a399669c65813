/*
 * Abstract base that holds the fields shared by health and performance shift events, with plain
 * getters and setters. Subclasses add their own fields, and Jackson fills the inherited fields
 * through these setters when a subclass is deserialized.
 */
package com.galrivio.ilcore.model;

import java.time.Instant;

/**
 * What health and performance events of a shift have in common, as AAP sends them: facility and
 * system, severity, the count within the shift, the shift bounds and the first and last occurrence.
 */
public abstract class ShiftLevelEvents {
	/**
	 * Facility and system ids are kept as strings, exactly as received.
	 */
	private String facilityId;
	private String systemId;
	private String severity;
	/**
	 * Boxed, so a count missing from the input stays null instead of becoming 0.
	 */
	private Long shiftLevelCount;
	/**
	 * The shift bounds give the window that shiftLevelCount covers.
	 */
	private Instant shiftStartTime;
	private Instant shiftEndTime;
	/**
	 * The first and last occurrence time within the shift. Nothing here checks that they fall
	 * inside the shift bounds.
	 */
	private Instant firstOccurrenceTime;
	private Instant lastOccurrenceTime;

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public Long getShiftLevelCount() {
		return shiftLevelCount;
	}

	public void setShiftLevelCount(Long shiftLevelCount) {
		this.shiftLevelCount = shiftLevelCount;
	}

	public Instant getShiftStartTime() {
		return shiftStartTime;
	}

	public void setShiftStartTime(Instant shiftStartTime) {
		this.shiftStartTime = shiftStartTime;
	}

	public Instant getShiftEndTime() {
		return shiftEndTime;
	}

	public void setShiftEndTime(Instant shiftEndTime) {
		this.shiftEndTime = shiftEndTime;
	}

	public Instant getFirstOccurrenceTime() {
		return firstOccurrenceTime;
	}

	public void setFirstOccurrenceTime(Instant firstOccurrenceTime) {
		this.firstOccurrenceTime = firstOccurrenceTime;
	}

	public Instant getLastOccurrenceTime() {
		return lastOccurrenceTime;
	}

	public void setLastOccurrenceTime(Instant lastOccurrenceTime) {
		this.lastOccurrenceTime = lastOccurrenceTime;
	}
}

package com.galrivio.ilcore.model;

import com.galrivio.il.commons.dao.entity.IShiftLevelHealthEvents;

import java.time.Instant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Health events of one device error in a shift, as AAP sends them: counts, first and last
 * occurrence (also as acquired by the device) and severity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShiftLevelSystemHealthEvents implements IShiftLevelHealthEvents {
	private String facilityId;
	private String systemId;
	private String deviceNumber;
	private String errorId;
	private String errorDescription;
	private String severity;
	private Long shiftLevelCount;
	private Long totalCountMsc;
	private Instant shiftStartTime;
	private Instant shiftEndTime;
	private Instant firstOccurrenceTime;
	private Instant firstOccurrenceAcquiredTime;
	private Instant lastOccurrenceTime;
	private Instant lastOccurrenceAcquiredTime;

	@Override
	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	@Override
	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public String getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@Override
	public String getErrorId() {
		return errorId;
	}

	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	@Override
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	@Override
	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	@Override
	public Long getShiftLevelCount() {
		return shiftLevelCount;
	}

	public void setShiftLevelCount(Long shiftLevelCount) {
		this.shiftLevelCount = shiftLevelCount;
	}

	@Override
	public Long getTotalCountMsc() {
		return totalCountMsc;
	}

	public void setTotalCountMsc(Long totalCountMsc) {
		this.totalCountMsc = totalCountMsc;
	}

	@Override
	public Instant getShiftStartTime() {
		return shiftStartTime;
	}

	public void setShiftStartTime(Instant shiftStartTime) {
		this.shiftStartTime = shiftStartTime;
	}

	@Override
	public Instant getShiftEndTime() {
		return shiftEndTime;
	}

	public void setShiftEndTime(Instant shiftEndTime) {
		this.shiftEndTime = shiftEndTime;
	}

	@Override
	public Instant getFirstOccurrenceTime() {
		return firstOccurrenceTime;
	}

	public void setFirstOccurrenceTime(Instant firstOccurrenceTime) {
		this.firstOccurrenceTime = firstOccurrenceTime;
	}

	@Override
	public Instant getFirstOccurrenceAcquiredTime() {
		return firstOccurrenceAcquiredTime;
	}

	public void setFirstOccurrenceAcquiredTime(Instant firstOccurrenceAcquiredTime) {
		this.firstOccurrenceAcquiredTime = firstOccurrenceAcquiredTime;
	}

	@Override
	public Instant getLastOccurrenceTime() {
		return lastOccurrenceTime;
	}

	public void setLastOccurrenceTime(Instant lastOccurrenceTime) {
		this.lastOccurrenceTime = lastOccurrenceTime;
	}

	@Override
	public Instant getLastOccurrenceAcquiredTime() {
		return lastOccurrenceAcquiredTime;
	}

	public void setLastOccurrenceAcquiredTime(Instant lastOccurrenceAcquiredTime) {
		this.lastOccurrenceAcquiredTime = lastOccurrenceAcquiredTime;
	}
}

/*
 * One device error within a shift. The device and error fields, a separate total count and the
 * acquired times are added to the shared shift fields, and the getters implement
 * IShiftLevelHealthEvents. Unknown JSON fields are ignored.
 */
package com.galrivio.ilcore.model;

import com.galrivio.il.commons.dao.entity.IShiftLevelHealthEvents;

import java.time.Instant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Health events of one device error in a shift, as AAP sends them: counts, first and last
 * occurrence (also as acquired by the device) and severity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShiftLevelSystemHealthEvents extends ShiftLevelEvents implements IShiftLevelHealthEvents {
	/**
	 * Held as a string here, unlike the byte number kept on the Device entity.
	 */
	private String deviceNumber;
	private String errorId;
	private String errorDescription;
	/**
	 * Kept apart from the inherited shiftLevelCount; nothing here relates the two values.
	 */
	private Long totalCountMsc;
	/**
	 * Stored next to the inherited first and last occurrence times, not in place of them.
	 */
	private Instant firstOccurrenceAcquiredTime;
	private Instant lastOccurrenceAcquiredTime;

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
	public Long getTotalCountMsc() {
		return totalCountMsc;
	}

	public void setTotalCountMsc(Long totalCountMsc) {
		this.totalCountMsc = totalCountMsc;
	}

	@Override
	public Instant getFirstOccurrenceAcquiredTime() {
		return firstOccurrenceAcquiredTime;
	}

	public void setFirstOccurrenceAcquiredTime(Instant firstOccurrenceAcquiredTime) {
		this.firstOccurrenceAcquiredTime = firstOccurrenceAcquiredTime;
	}

	@Override
	public Instant getLastOccurrenceAcquiredTime() {
		return lastOccurrenceAcquiredTime;
	}

	public void setLastOccurrenceAcquiredTime(Instant lastOccurrenceAcquiredTime) {
		this.lastOccurrenceAcquiredTime = lastOccurrenceAcquiredTime;
	}
}

/*
 * Envelope for a facility's system health events. Unknown JSON fields are ignored, so extra fields
 * in the input don't fail deserialization.
 */
package com.galrivio.ilcore.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Health events of the systems of a facility, as AAP sends them, with the total event count.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShiftLevelFacilityHealthEventsDTO {
	/**
	 * Taken as sent, not computed from the list size, so it can differ from
	 * systemHealthEvents.size().
	 */
	private Long totalCount;
	/**
	 * Stays null when the input has no list.
	 */
	private List<ShiftLevelSystemHealthEvents> systemHealthEvents;

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}

	public List<ShiftLevelSystemHealthEvents> getSystemHealthEvents() {
		return systemHealthEvents;
	}

	public void setSystemHealthEvents(List<ShiftLevelSystemHealthEvents> systemHealthEvents) {
		this.systemHealthEvents = systemHealthEvents;
	}
}

/*
 * Holds one shift as two DateDTO bounds and a display label, and skips JSON properties it does not
 * declare.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A shift with its start and end. AAP sends the times as epoch milliseconds; the day label is
 * filled for display.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShiftHistoryDTO {
    private DateDTO startTime;
    private DateDTO endTime;
    /**
     * Not derived from the two times here; it stays null until a caller sets it.
     */
    private String dayLabel;

    public DateDTO getStartTime() {
        return startTime;
    }

    public void setStartTime(DateDTO startTime) {
        this.startTime = startTime;
    }

    public DateDTO getEndTime() {
        return endTime;
    }

    public void setEndTime(DateDTO endTime) {
        this.endTime = endTime;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public void setDayLabel(String dayLabel) {
        this.dayLabel = dayLabel;
    }
}

/*
 * A mutable bean describing one shift of a facility.
 */
package com.galrivio.il.commons.model.global;

/**
 * A working shift of a facility; times are "HH:mm" texts.
 */
public class ShiftDTO {

    private Integer shiftId;
    private String shiftName;
    private String facilityId;
    /**
     * Nothing here parses or checks the times. An end before the start, or text in another form,
     * is stored as given.
     */
    private String startTime;
    private String endTime;
    /**
     * A single string whose format nothing here checks.
     */
    private String weekDays;

    public Integer getShiftId() {
        return shiftId;
    }

    public void setShiftId(Integer shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }
}

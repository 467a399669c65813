/*
 * Maps a facility_shift row, read through getters only: a named shift of a facility, its start and
 * end times, and the week days it applies to. The facility id is text of up to 50 characters, not
 * a relation. No method here handles the midnight wrap or parses the week days; readers of these
 * fields apply those rules themselves.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;
import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A work shift of a facility: a daily time window on the listed week days. A shift whose end time is
 * before its start time runs over midnight.
 */
@Entity
@Table(name = "facility_shift")
public class FacilityShift implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    @Column(name = "facility_id", nullable = false, length = 50)
    private String facilityId;

    @Column(name = "shift_name", nullable = false, length = 100)
    private String shiftName;

    /**
     * Start, end and name are NOT NULL columns. A shift from 22:00 to 06:00 has its end before its
     * start and so crosses midnight.
     */
    @Column(name = "start_time", nullable = false)
    private LocalTime startTime;

    @Column(name = "end_time", nullable = false)
    private LocalTime endTime;

    // Comma-separated day names, e.g. "MONDAY,TUESDAY"; empty means every day.
    @Column(name = "week_days", length = 100)
    private String weekDays;

    public Integer getId() {
        return id;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public String getShiftName() {
        return shiftName;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    /**
     * Returns the raw stored text, which may be empty or null; it is not split here.
     */
    public String getWeekDays() {
        return weekDays;
    }
}

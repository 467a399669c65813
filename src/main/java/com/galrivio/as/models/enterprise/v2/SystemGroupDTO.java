/*
 * Carries a system group between services: its ids, type, the duplicate-check and disabled flags,
 * the add and change dates, the reduced systems and the shared statistics. It is a plain bean with
 * unchecked getters and setters. Unknown JSON properties are ignored, so a payload with extra
 * fields still reads.
 */
package com.galrivio.as.models.enterprise.v2;

import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A system group: its systems, type, duplicate check and the statistics common to its systems.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemGroupDTO {
    private String systemGroupId;
    private String systemGroupName;
    private String facilityId;
    private String groupType;
    /**
     * This is a primitive, so a payload without the property leaves it false rather than null.
     */
    private boolean duplicateCheck;
    /**
     * This is also primitive and defaults to false, so a group is enabled unless the payload says
     * otherwise.
     */
    private boolean disabled;
    private DateDTO dateAdded;
    private DateDTO dateModified;
    /**
     * Elements compare by id, name and label, so lists of reduced systems can be compared or
     * searched with equals. The field is null until it is set.
     */
    private List<SystemConfigSimplifiedDTO> systems;
    /**
     * The statistics are held as given. Nothing here checks that they apply to every listed
     * system.
     */
    private List<StatisticDTO> statistics;

    public String getSystemGroupId() {
        return systemGroupId;
    }

    public void setSystemGroupId(String systemGroupId) {
        this.systemGroupId = systemGroupId;
    }

    public String getSystemGroupName() {
        return systemGroupName;
    }

    public void setSystemGroupName(String systemGroupName) {
        this.systemGroupName = systemGroupName;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public boolean isDuplicateCheck() {
        return duplicateCheck;
    }

    public void setDuplicateCheck(boolean duplicateCheck) {
        this.duplicateCheck = duplicateCheck;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public DateDTO getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(DateDTO dateAdded) {
        this.dateAdded = dateAdded;
    }

    public DateDTO getDateModified() {
        return dateModified;
    }

    public void setDateModified(DateDTO dateModified) {
        this.dateModified = dateModified;
    }

    public List<SystemConfigSimplifiedDTO> getSystems() {
        // Returns the field itself, so changes the caller makes to the list change this DTO too.
        return systems;
    }

    public void setSystems(List<SystemConfigSimplifiedDTO> systems) {
        this.systems = systems;
    }

    public List<StatisticDTO> getStatistics() {
        // Returns the field itself, which may be null when the payload had no statistics.
        return statistics;
    }

    public void setStatistics(List<StatisticDTO> statistics) {
        this.statistics = statistics;
    }
}

/*
 * Gathers everything about one system group in one object. This covers its identity and settings
 * (facility, group type, disabled, duplicate check, dates), its throughput (belt speed, objects
 * per hour, total valid objects), its systems, and its status parts: statistics, per system status
 * and two health states. Scalar fields use plain get and set pairs, while statistics and
 * systemStatus are filled only through their getters. SystemGroupStatusDTOV3 adds summary health
 * and performance strings.
 */
package com.galrivio.il.commons.model.global.config.v2;

import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.common.v1.SpeedDTO;
import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.as.models.enterprise.v1.StatisticStatusDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Current status of a system group: its belt speed, statistics, current and image server health and the status of its systems.
 */
public class SystemGroupStatusDTO {

    private String systemGroupId;
    private String systemGroupName;
    private String facilityId;
    /** e.g. "active-passive" */
    private String groupType;
    /**
     * Primitive booleans, so both read false until set. The dates and counts are wrappers and read
     * null until set.
     */
    private boolean disabled;
    private boolean duplicateCheck;
    private DateDTO dateAdded;
    private DateDTO dateModified;
    private SpeedDTO beltSpeed;
    /**
     * Long wrappers, so a count that was never set reads null, and unboxing it into a long throws
     * NullPointerException.
     */
    private Long objectPerHour;
    private Long totalValidObjects;
    /**
     * Set from outside and null until then, unlike the two sets below.
     */
    private List<SystemConfigSimplifiedDTO> systems;
    /**
     * LinkedHashSet keeps entries in the order they were added and drops duplicates by the
     * elements' equals. Neither set has a setter, so they are never replaced and never null.
     */
    private Set<StatisticStatusDTO> statistics = new LinkedHashSet<>();
    private Set<SystemStatusDTO> systemStatus = new LinkedHashSet<>();
    /**
     * Each is null until set, and nothing here derives them from systemStatus.
     */
    private HealthState currentStatus;
    private HealthState imageServerStatus;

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

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDuplicateCheck() {
        return duplicateCheck;
    }

    public void setDuplicateCheck(boolean duplicateCheck) {
        this.duplicateCheck = duplicateCheck;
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

    public SpeedDTO getBeltSpeed() {
        return beltSpeed;
    }

    public void setBeltSpeed(SpeedDTO beltSpeed) {
        this.beltSpeed = beltSpeed;
    }

    public Long getObjectPerHour() {
        return objectPerHour;
    }

    public void setObjectPerHour(Long objectPerHour) {
        this.objectPerHour = objectPerHour;
    }

    public Long getTotalValidObjects() {
        return totalValidObjects;
    }

    public void setTotalValidObjects(Long totalValidObjects) {
        this.totalValidObjects = totalValidObjects;
    }

    public List<SystemConfigSimplifiedDTO> getSystems() {
        return systems;
    }

    public void setSystems(List<SystemConfigSimplifiedDTO> systems) {
        this.systems = systems;
    }

    /**
     * Returns the live set, so adding to it changes this status object.
     */
    public Set<StatisticStatusDTO> getStatistics() {
        return statistics;
    }

    public Set<SystemStatusDTO> getSystemStatus() {
        return systemStatus;
    }

    public HealthState getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(HealthState currentStatus) {
        this.currentStatus = currentStatus;
    }

    public HealthState getImageServerStatus() {
        return imageServerStatus;
    }

    public void setImageServerStatus(HealthState imageServerStatus) {
        this.imageServerStatus = imageServerStatus;
    }
}

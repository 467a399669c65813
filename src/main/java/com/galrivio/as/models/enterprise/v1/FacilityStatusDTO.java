/*
 * Collects a facility's identity fields, the status of each of its systems, and the conditions and
 * statistics those systems share. The three collections start non-null, so callers can add to them
 * directly. addSystemStatus also rebuilds the system set if a setter left it null.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Current status of a facility: its systems and the conditions and statistics they share.
 */
public class FacilityStatusDTO {
    private String facilityId;
    private String facilityName;
    /**
     * Stored as given; nothing here checks that it names a valid time zone.
     */
    private String timeZoneID;
    private String id;
    private String familyName;
    /**
     * A LinkedHashSet, so systems come back in the order they were added. Duplicates are decided
     * by SystemStatusDTO's equals and hashCode, which that class does not override, so two
     * distinct instances for the same system id are both kept.
     */
    private Set<SystemStatusDTO> systemStatus = new LinkedHashSet<>();
    private List<CommonConditionsDTO> commonConditions = new ArrayList<>();
    private CommonStatsDTO commonStatistics = new CommonStatsDTO();

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public Set<SystemStatusDTO> getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(Set<SystemStatusDTO> systemStatus) {
        this.systemStatus = systemStatus;
    }

    public List<CommonConditionsDTO> getCommonConditions() {
        return commonConditions;
    }

    public void setCommonConditions(List<CommonConditionsDTO> commonConditions) {
        this.commonConditions = commonConditions;
    }

    public CommonStatsDTO getCommonStatistics() {
        return commonStatistics;
    }

    public void setCommonStatistics(CommonStatsDTO commonStatistics) {
        this.commonStatistics = commonStatistics;
    }

    /**
     * Adds the status of one system.
     *
     * @param status the system status to add
     */
    public void addSystemStatus(SystemStatusDTO status) {
        // A setter may have stored null here. Recreating a LinkedHashSet keeps the insertion order
        // the field starts with.
        if (systemStatus == null) {
            systemStatus = new LinkedHashSet<>();
        }
        // Set.add ignores an instance already present, so adding the same object twice leaves one
        // entry.
        systemStatus.add(status);
    }
}

/*
 * Holds one system's current status: identity, belt speed, two flags, two HealthState values,
 * object counts, StatisticStatusDTO entries and SeverityCountDTO entries. Only severityCounts
 * starts non-null; statistics stays null until set, so readers must check it. addSeverityCount
 * rebuilds the list if a setter left it null and then appends. FacilityStatusDTO collects
 * instances of this class in its system set.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.SpeedDTO;
import com.galrivio.as.models.common.v1.enums.HealthState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Current status of one system: speed, health, object counts, statistics and event counts.
 */
public class SystemStatusDTO {
    private String systemId;
    private String systemName;
    private String systemLabel;
    private SpeedDTO beltSpeed;
    /**
     * Primitive booleans, like blocked below, so both read false until set.
     */
    private boolean disabled;
    private boolean blocked;
    /**
     * Two separate HealthState values, and nothing here combines them. Where they must be merged,
     * the worse state is the one with the lower getPriority.
     */
    private HealthState imageServerStatus;
    private HealthState systemCurrentStatus;
    /**
     * Boxed Longs, like objectPerHour below, so a system without data holds null rather than 0.
     */
    private Long totalValidObjects;
    private Long objectPerHour;
    /**
     * Null until set, unlike severityCounts.
     */
    private Set<StatisticStatusDTO> statistics;
    private List<SeverityCountDTO> severityCounts = new ArrayList<>();

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    public SpeedDTO getBeltSpeed() {
        return beltSpeed;
    }

    public void setBeltSpeed(SpeedDTO beltSpeed) {
        this.beltSpeed = beltSpeed;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public HealthState getImageServerStatus() {
        return imageServerStatus;
    }

    public void setImageServerStatus(HealthState imageServerStatus) {
        this.imageServerStatus = imageServerStatus;
    }

    public HealthState getSystemCurrentStatus() {
        return systemCurrentStatus;
    }

    public void setSystemCurrentStatus(HealthState systemCurrentStatus) {
        this.systemCurrentStatus = systemCurrentStatus;
    }

    public Long getTotalValidObjects() {
        return totalValidObjects;
    }

    public void setTotalValidObjects(Long totalValidObjects) {
        this.totalValidObjects = totalValidObjects;
    }

    public Long getObjectPerHour() {
        return objectPerHour;
    }

    public void setObjectPerHour(Long objectPerHour) {
        this.objectPerHour = objectPerHour;
    }

    public Set<StatisticStatusDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(Set<StatisticStatusDTO> statistics) {
        this.statistics = statistics;
    }

    public List<SeverityCountDTO> getSeverityCounts() {
        return severityCounts;
    }

    public void setSeverityCounts(List<SeverityCountDTO> severityCounts) {
        this.severityCounts = severityCounts;
    }

    /**
     * Adds the count of one severity.
     *
     * @param severityCount the count to add
     */
    public void addSeverityCount(SeverityCountDTO severityCount) {
        // A setter may have stored null here; a fresh ArrayList lets the add go ahead.
        if (severityCounts == null) {
            severityCounts = new ArrayList<>();
        }
        // Appends without looking for an entry of the same severity, so two counts for ERROR are
        // both kept.
        severityCounts.add(severityCount);
    }
}

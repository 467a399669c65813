/*
 * Holds the fields every system configuration carries: identity (id, name, label, facility, type),
 * the added and last modified dates, and the read tuning numbers. The class is abstract, so only
 * its subclasses are ever created. SystemConfigDTO adds the assigned devices as a set.
 * SystemConfigUIDTO adds devices keyed by number, system groups and two flags. Both inherit these
 * accessors unchanged. Every field is a plain get and set pair with no checks and no defaults, so
 * each one starts as null until set.
 */
package com.galrivio.il.commons.model.global.config;

import com.galrivio.as.models.common.v1.DateDTO;

/**
 * A system's identity, dates and read settings, common to {@link SystemConfigDTO} and
 * {@link SystemConfigUIDTO}.
 */
public abstract class BaseSystemConfigDTO {

    /**
     * Nothing here checks the id for null, blank or uniqueness.
     */
    private String systemId;
    private String systemName;
    private String systemLabel;
    private String facilityId;
    private String systemType;
    /**
     * Both dates are kept as the shared DateDTO type and are passed along without any conversion
     * here.
     */
    private DateDTO dateAdded;
    private DateDTO lastModified;
    /**
     * The read settings are wrapper types, so null stands for a value not given. Unboxing one into
     * an int, float or boolean throws NullPointerException when it is null.
     */
    private Integer minReadCycles;
    private Integer movingAverageLength;
    private Float movingAverageWarningThreshold;
    private Integer noreadThreshold;
    private Boolean fileNameMilliSecondRequired;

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

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public DateDTO getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(DateDTO dateAdded) {
        this.dateAdded = dateAdded;
    }

    public DateDTO getLastModified() {
        return lastModified;
    }

    public void setLastModified(DateDTO lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getMinReadCycles() {
        return minReadCycles;
    }

    public void setMinReadCycles(Integer minReadCycles) {
        this.minReadCycles = minReadCycles;
    }

    public Integer getMovingAverageLength() {
        return movingAverageLength;
    }

    public void setMovingAverageLength(Integer movingAverageLength) {
        this.movingAverageLength = movingAverageLength;
    }

    public Float getMovingAverageWarningThreshold() {
        return movingAverageWarningThreshold;
    }

    public void setMovingAverageWarningThreshold(Float movingAverageWarningThreshold) {
        this.movingAverageWarningThreshold = movingAverageWarningThreshold;
    }

    public Integer getNoreadThreshold() {
        return noreadThreshold;
    }

    public void setNoreadThreshold(Integer noreadThreshold) {
        this.noreadThreshold = noreadThreshold;
    }

    public Boolean getFileNameMilliSecondRequired() {
        return fileNameMilliSecondRequired;
    }

    public void setFileNameMilliSecondRequired(Boolean fileNameMilliSecondRequired) {
        this.fileNameMilliSecondRequired = fileNameMilliSecondRequired;
    }
}

/*
 * Carries the parameters for finding the objects linked to one object, all as strings filled
 * through setters.
 */
package com.galrivio.il.commons.model.global.search;

/**
 * Request for the objects linked to one object: the objects seen around its scan time in the same system or system group with the same user defined field 5.
 */
public class UdiSearchDTO {

    /** ISO-8601 instant */
    private String objectScanTime;
    /**
     * systemName and systemGroupId are independent fields, and this class requires neither one nor
     * both.
     */
    private String systemName;
    private String systemGroupId;
    private String udi5;

    /**
     * Returned as the raw string. Parsing it as an instant is left to the caller.
     */
    public String getObjectScanTime() {
        return objectScanTime;
    }

    public void setObjectScanTime(String objectScanTime) {
        this.objectScanTime = objectScanTime;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemGroupId() {
        return systemGroupId;
    }

    public void setSystemGroupId(String systemGroupId) {
        this.systemGroupId = systemGroupId;
    }

    public String getUdi5() {
        return udi5;
    }

    public void setUdi5(String udi5) {
        this.udi5 = udi5;
    }
}

/*
 * Mutable holder for one About entry: a shown value, a text saying what it is, and a flag telling
 * versions apart from other values.
 */
package com.galrivio.ilcore.visualization.model;

/**
 * One row of the About information: a value (such as a version) and what it is about. Rows
 * that are not versions, such as ports, are marked as such.
 */
public class AboutPayloadDTO {
    private String value;
    private String info;
    /**
     * True for version entries; false for other values, such as ports.
     */
    private boolean version;

    /**
     * Creates a version row.
     *
     * @param value the value shown
     * @param info  what the value is about
     */
    public AboutPayloadDTO(String value, String info) {
        // Delegates with version set to true, so callers must use the three-argument form for any
        // entry that is not a version.
        this(value, info, true);
    }

    /**
     * @param value   the value shown
     * @param info    what the value is about
     * @param version whether the value is a version
     */
    public AboutPayloadDTO(String value, String info, boolean version) {
        this.value = value;
        this.info = info;
        this.version = version;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }
}

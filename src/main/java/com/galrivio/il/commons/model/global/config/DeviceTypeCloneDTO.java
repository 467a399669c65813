/*
 * Adds to the device type fields the id of a type to copy and whether to copy its error
 * translations too.
 */
package com.galrivio.il.commons.model.global.config;

/**
 * Request to add a device type, optionally cloned from an existing one with its error translations.
 */
public class DeviceTypeCloneDTO extends DeviceTypeDTO {

    /** type to clone, null for a new type */
    private Integer cloneDeviceTypeId;
    /**
     * Starts as Boolean.FALSE rather than null, so a request that leaves it out reads as not
     * cloning translations. An explicit null passed to the setter is still stored.
     */
    private Boolean cloneErrorTranslations = Boolean.FALSE;

    public Integer getCloneDeviceTypeId() {
        return cloneDeviceTypeId;
    }

    public void setCloneDeviceTypeId(Integer cloneDeviceTypeId) {
        this.cloneDeviceTypeId = cloneDeviceTypeId;
    }

    public Boolean getCloneErrorTranslations() {
        return cloneErrorTranslations;
    }

    public void setCloneErrorTranslations(Boolean cloneErrorTranslations) {
        this.cloneErrorTranslations = cloneErrorTranslations;
    }
}

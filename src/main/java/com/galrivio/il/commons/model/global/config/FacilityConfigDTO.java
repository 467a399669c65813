/*
 * Holds a facility's id, its name and its device types.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.Map;

/**
 * Configuration of a facility.
 */
public class FacilityConfigDTO {

    private String facilityId;
    private String facilityName;
    /** by device type name */
    private Map<String, DeviceTypeDTO> deviceTypes;

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public Map<String, DeviceTypeDTO> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * The map is stored as given, not copied, so later changes the caller makes to it show up
     * here.
     */
    public void setDeviceTypes(Map<String, DeviceTypeDTO> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}

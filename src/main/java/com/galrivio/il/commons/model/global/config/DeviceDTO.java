/*
 * Pairs the common device fields with the device type given only by its name, unlike DeviceUIDTO,
 * which carries the whole DeviceTypeDTO.
 */
package com.galrivio.il.commons.model.global.config;

/**
 * A device (reader, camera, controller) of a system as configured.
 */
public class DeviceDTO extends BaseDeviceDTO {

    /** device type name */
    private String deviceType;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}

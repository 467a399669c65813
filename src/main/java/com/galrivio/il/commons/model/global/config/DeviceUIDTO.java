/*
 * Pairs the common device fields with the full DeviceTypeDTO, giving the interface the type's
 * label and flags rather than only its name.
 */
package com.galrivio.il.commons.model.global.config;

/**
 * A device as shown in the user interface, with its full device type.
 */
public class DeviceUIDTO extends BaseDeviceDTO {

    private DeviceTypeDTO deviceType;

    public DeviceTypeDTO getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceTypeDTO deviceType) {
        this.deviceType = deviceType;
    }
}

/*
 * Plain mutable holder for a device's id, name and label, set through the constructor and changed
 * through setters.
 */
package com.galrivio.ilcore.visualization.model.config;

/**
 * A device of a system as offered for selection: its id, name and display label.
 */
public class DeviceInfoDTO {
    private String deviceId;
    private String deviceName;
    private String label;

    /**
     * @param deviceId   the device id
     * @param deviceName the device name
     * @param label      the display label
     */
    public DeviceInfoDTO(String deviceId, String deviceName, String label) {
        // All three values are stored as given, nulls included. There is no no-argument
        // constructor, so instances are built only through this one.
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.label = label;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

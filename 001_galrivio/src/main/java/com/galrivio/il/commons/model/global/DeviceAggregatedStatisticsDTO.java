package com.galrivio.il.commons.model.global;

/**
 * Aggregated statistics of one device.
 */
public class DeviceAggregatedStatisticsDTO {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

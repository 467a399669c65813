/*
 * Holds only the device group id. Subclasses such as DeviceGroupAggregatedDTO add the name and the
 * statistics.
 */
package com.galrivio.il.commons.model.global;

/**
 * Aggregated statistics of one device group.
 */
public class DeviceGroupAggregatedStatisticsDTO {

    private String deviceGroupId;

    public void setDeviceGroupId(String deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }
}

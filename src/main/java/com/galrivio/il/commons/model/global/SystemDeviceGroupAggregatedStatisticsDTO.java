package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Aggregated statistics of the device groups of one system.
 */
public class SystemDeviceGroupAggregatedStatisticsDTO {

    /**
     * Stored as given.
     */
    private String systemId;
    /**
     * Typed with the parent class, so it can hold DeviceGroupAggregatedDTO instances. The list is
     * stored and returned as the same object.
     */
    private List<DeviceGroupAggregatedStatisticsDTO> deviceGroupStatistics;

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public List<DeviceGroupAggregatedStatisticsDTO> getDeviceGroupStatistics() {
        return deviceGroupStatistics;
    }

    public void setDeviceGroupStatistics(List<DeviceGroupAggregatedStatisticsDTO> deviceGroupStatistics) {
        this.deviceGroupStatistics = deviceGroupStatistics;
    }
}

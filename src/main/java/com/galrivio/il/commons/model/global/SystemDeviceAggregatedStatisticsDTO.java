/*
 * Pairs a system id with its device statistics.
 */
package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Aggregated statistics of the devices of one system.
 */
public class SystemDeviceAggregatedStatisticsDTO {

    private String systemId;
    /**
     * Typed with the parent class, so it can hold DeviceAggregatedDTO instances, whose extra
     * fields this class does not see.
     */
    private List<DeviceAggregatedStatisticsDTO> deviceStatistics;

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public List<DeviceAggregatedStatisticsDTO> getDeviceStatistics() {
        return deviceStatistics;
    }

    public void setDeviceStatistics(List<DeviceAggregatedStatisticsDTO> deviceStatistics) {
        this.deviceStatistics = deviceStatistics;
    }
}

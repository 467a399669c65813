/*
 * Adds a name and a read rate list to DeviceGroupAggregatedStatisticsDTO. The device group id
 * comes from that parent.
 */
package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Aggregated read rates of one device group over a shift.
 */
public class DeviceGroupAggregatedDTO extends DeviceGroupAggregatedStatisticsDTO {

    private String deviceGroupName;
    /**
     * The list is stored and returned as the same object.
     */
    private List<AggregatedStatisticsReadRateDTO> statistics;

    public String getDeviceGroupName() {
        return deviceGroupName;
    }

    public void setDeviceGroupName(String deviceGroupName) {
        this.deviceGroupName = deviceGroupName;
    }

    public List<AggregatedStatisticsReadRateDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<AggregatedStatisticsReadRateDTO> statistics) {
        this.statistics = statistics;
    }
}

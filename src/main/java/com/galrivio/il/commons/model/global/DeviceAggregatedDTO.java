/*
 * Adds a device's name and read rate list to the empty DeviceAggregatedStatisticsDTO. This lets
 * lists typed with the parent, such as the one in SystemDeviceAggregatedStatisticsDTO, hold it.
 */
package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Aggregated read rates of one device over a shift.
 */
public class DeviceAggregatedDTO extends DeviceAggregatedStatisticsDTO {

    private String deviceNumber;
    private String deviceName;
    /**
     * The list is stored and returned as the same object.
     */
    private List<AggregatedStatisticsReadRateDTO> statistics;

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public List<AggregatedStatisticsReadRateDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<AggregatedStatisticsReadRateDTO> statistics) {
        this.statistics = statistics;
    }
}

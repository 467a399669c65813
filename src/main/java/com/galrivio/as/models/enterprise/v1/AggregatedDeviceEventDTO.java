/*
 * Extends AggregatedEventDTO with the device number and system name that identify where the events
 * came from; all counts, dates and the severity are inherited.
 */
package com.galrivio.as.models.enterprise.v1;

/**
 * Health events of one device in a shift, aggregated: counts, first and last occurrence, severity.
 */
public class AggregatedDeviceEventDTO extends AggregatedEventDTO {
    private String deviceNumber;
    private String systemName;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
}

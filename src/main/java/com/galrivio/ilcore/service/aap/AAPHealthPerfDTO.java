/*
 * Adds health and performance status strings to the base status record; the convertor parses each
 * one as a HealthState name and treats an empty value as unknown.
 */
package com.galrivio.ilcore.service.aap;

public class AAPHealthPerfDTO extends AAPStatusDTO {
    private String systemHealthStatus;
    private String systemPerformanceStatus;

    public String getSystemHealthStatus() {
        return systemHealthStatus;
    }

    public void setSystemHealthStatus(String systemHealthStatus) {
        this.systemHealthStatus = systemHealthStatus;
    }

    public String getSystemPerformanceStatus() {
        return systemPerformanceStatus;
    }

    public void setSystemPerformanceStatus(String systemPerformanceStatus) {
        this.systemPerformanceStatus = systemPerformanceStatus;
    }
}

/*
 * Extends the system status DTO with two HealthState values, one for health and one for
 * performance. Each has a plain getter and setter with no checks, so either value stays null until
 * it is set.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.enums.HealthState;

/**
 * System status that also carries the system's health and performance states.
 */
public class SystemStatusWithHealthPerfDTO extends SystemStatusDTO {
    /**
     * Nothing ties this field to the performance state below, so either one can be set without the
     * other.
     */
    private HealthState systemHealthStatus;
    private HealthState systemPerformanceStatus;

    public HealthState getSystemHealthStatus() {
        return systemHealthStatus;
    }

    public void setSystemHealthStatus(HealthState systemHealthStatus) {
        this.systemHealthStatus = systemHealthStatus;
    }

    public HealthState getSystemPerformanceStatus() {
        return systemPerformanceStatus;
    }

    public void setSystemPerformanceStatus(HealthState systemPerformanceStatus) {
        this.systemPerformanceStatus = systemPerformanceStatus;
    }
}

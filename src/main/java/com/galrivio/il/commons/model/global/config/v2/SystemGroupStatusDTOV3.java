/*
 * Adds two summary status strings to the system group status.
 */
package com.galrivio.il.commons.model.global.config.v2;

/**
 * System group status with the overall health and performance state of its systems (ERROR, WARNING, OK or DISCONNECTED).
 */
public class SystemGroupStatusDTOV3 extends SystemGroupStatusDTO {

    /**
     * Plain strings rather than HealthState like the parent's fields, so any text is accepted and
     * nothing checks it against the documented states.
     */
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

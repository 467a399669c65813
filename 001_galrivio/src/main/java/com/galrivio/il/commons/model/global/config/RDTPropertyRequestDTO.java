package com.galrivio.il.commons.model.global.config;

/**
 * Whether the facility health status is taken from the RDT (read data) evaluation.
 */
public class RDTPropertyRequestDTO {

    /** "true" or "false" */
    private String useRdtHealthStatus;

    public String getUseRdtHealthStatus() {
        return useRdtHealthStatus;
    }

    public void setUseRdtHealthStatus(String useRdtHealthStatus) {
        this.useRdtHealthStatus = useRdtHealthStatus;
    }
}

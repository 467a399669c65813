/*
 * Carries one setting as a string, checked for presence when the request is validated.
 */
package com.galrivio.il.commons.model.global.config;

import javax.validation.constraints.NotNull;

/**
 * Whether the facility health status is taken from the RDT (read data) evaluation.
 */
public class RDTPropertyRequestDTO {

    /** "true" or "false"; required when the property is updated */
    @NotNull
    private String useRdtHealthStatus;

    public String getUseRdtHealthStatus() {
        return useRdtHealthStatus;
    }

    public void setUseRdtHealthStatus(String useRdtHealthStatus) {
        this.useRdtHealthStatus = useRdtHealthStatus;
    }
}

/*
 * Adds the system id to the shared counts.
 */
package com.galrivio.il.commons.model.global;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Object counts and read rates of one system over a period.
 */
@JsonPropertyOrder("systemId")
public class SystemAggregatedStatisticsDTO extends BaseAggregatedStatisticsDTO {

    private String systemId;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
}

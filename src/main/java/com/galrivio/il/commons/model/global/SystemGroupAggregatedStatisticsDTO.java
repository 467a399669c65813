/*
 * Adds the group id and name to the shared counts.
 */
package com.galrivio.il.commons.model.global;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Object counts and read rates of one system group over a period.
 */
@JsonPropertyOrder({ "systemGroupId", "systemGroupName" })
public class SystemGroupAggregatedStatisticsDTO extends BaseAggregatedStatisticsDTO {

    private String systemGroupId;
    private String systemGroupName;

    public String getSystemGroupId() {
        return systemGroupId;
    }

    public void setSystemGroupId(String systemGroupId) {
        this.systemGroupId = systemGroupId;
    }

    public String getSystemGroupName() {
        return systemGroupName;
    }

    public void setSystemGroupName(String systemGroupName) {
        this.systemGroupName = systemGroupName;
    }
}

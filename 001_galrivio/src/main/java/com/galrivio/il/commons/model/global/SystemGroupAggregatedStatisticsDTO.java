package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Object counts and read rates of one system group over a period.
 */
public class SystemGroupAggregatedStatisticsDTO {

    private String systemGroupId;
    private String systemGroupName;
    private Long totalObjectCount;
    private Long validObjectCount;
    private Long inValidObjectCount;
    private List<AggregatedStatisticsReadRateDTO> statistics;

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

    public Long getTotalObjectCount() {
        return totalObjectCount;
    }

    public void setTotalObjectCount(Long totalObjectCount) {
        this.totalObjectCount = totalObjectCount;
    }

    public Long getValidObjectCount() {
        return validObjectCount;
    }

    public void setValidObjectCount(Long validObjectCount) {
        this.validObjectCount = validObjectCount;
    }

    public Long getInValidObjectCount() {
        return inValidObjectCount;
    }

    public void setInValidObjectCount(Long inValidObjectCount) {
        this.inValidObjectCount = inValidObjectCount;
    }

    public List<AggregatedStatisticsReadRateDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<AggregatedStatisticsReadRateDTO> statistics) {
        this.statistics = statistics;
    }
}

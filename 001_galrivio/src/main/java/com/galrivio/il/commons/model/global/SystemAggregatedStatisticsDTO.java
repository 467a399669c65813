package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Object counts and read rates of one system over a period.
 */
public class SystemAggregatedStatisticsDTO {

    private String systemId;
    private String systemName;
    private Long totalObjectCount;
    private Long validObjectCount;
    private Long inValidObjectCount;
    private List<AggregatedStatisticsReadRateDTO> statistics;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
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

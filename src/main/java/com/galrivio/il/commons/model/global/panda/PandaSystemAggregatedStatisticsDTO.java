/*
 * Holds a system's trend as a list of aggregated entries plus the statistics type they belong to.
 * The no-argument constructor serves setter-based filling, as fromParent in the applicator
 * subclass does. The two-argument constructor leaves statisticsType null until it is set.
 */
package com.galrivio.il.commons.model.global.panda;

import com.galrivio.il.commons.model.global.PandaAggregatedStatisticsDTO;
import java.util.List;

/**
 * Trend of a PANDA system: one aggregated entry per statistic of the requested type.
 */
public class PandaSystemAggregatedStatisticsDTO {

    private String systemName;
    private String statisticsType;
    /**
     * The list is stored and returned as the same object, with no copy on set or get.
     */
    private List<PandaAggregatedStatisticsDTO> aggregatedStatistics;

    public PandaSystemAggregatedStatisticsDTO() {
    }

    public PandaSystemAggregatedStatisticsDTO(String systemName, List<PandaAggregatedStatisticsDTO> aggregatedStatistics) {
        this.systemName = systemName;
        this.aggregatedStatistics = aggregatedStatistics;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    /**
     * This setter is the only way to give the type, because neither constructor takes it.
     */
    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public List<PandaAggregatedStatisticsDTO> getAggregatedStatistics() {
        return aggregatedStatistics;
    }

    public void setAggregatedStatistics(List<PandaAggregatedStatisticsDTO> aggregatedStatistics) {
        this.aggregatedStatistics = aggregatedStatistics;
    }
}

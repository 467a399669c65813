/*
 * Holds the counts and read rate list shared by the system and system group statistics. Subclasses
 * add only their own identifying fields.
 */
package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * Object counts and read rates over a period, common to {@link SystemAggregatedStatisticsDTO} and
 * {@link SystemGroupAggregatedStatisticsDTO}.
 */
public abstract class BaseAggregatedStatisticsDTO {

    private Long totalObjectCount;
    private Long validObjectCount;
    /**
     * Stored on its own; nothing here keeps it equal to totalObjectCount minus validObjectCount.
     */
    private Long inValidObjectCount;
    /**
     * The list is stored and returned as the same object, so changes made through the getter alter
     * this bean.
     */
    private List<AggregatedStatisticsReadRateDTO> statistics;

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

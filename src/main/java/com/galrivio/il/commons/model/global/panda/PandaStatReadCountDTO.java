/*
 * Holds one bucket of a trend: the statistic's name, how often it was counted, the bucket's time
 * and its time unit, all filled through setters.
 */
package com.galrivio.il.commons.model.global.panda;

import com.galrivio.as.models.common.v1.DateDTO;

/**
 * Count of one statistic in one time bucket of a PANDA trend.
 */
public class PandaStatReadCountDTO {

    private String name;
    /**
     * A boxed Long, so a bucket that was never set reads null rather than 0.
     */
    private Long statCount;
    /**
     * The unit is kept as free text, so no unit value is checked here.
     */
    private String granularityTimeUnit;
    private DateDTO pointOfTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStatCount() {
        return statCount;
    }

    public void setStatCount(Long statCount) {
        this.statCount = statCount;
    }

    public String getGranularityTimeUnit() {
        return granularityTimeUnit;
    }

    public void setGranularityTimeUnit(String granularityTimeUnit) {
        this.granularityTimeUnit = granularityTimeUnit;
    }

    public DateDTO getPointOfTime() {
        return pointOfTime;
    }

    public void setPointOfTime(DateDTO pointOfTime) {
        this.pointOfTime = pointOfTime;
    }
}

/*
 * Holds a statistic id, its condition id, a name and a threshold as independent nullable fields,
 * and ignores unknown JSON properties.
 */
package com.galrivio.as.models.enterprise.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A statistic with its expected read rate threshold.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticDTO {
    private String statisticId;
    private String conditionId;
    private String name;
    /**
     * Boxed Float, so a statistic without a threshold keeps null rather than 0. Nothing here
     * checks its range.
     */
    private Float threshold;

    public String getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(String statisticId) {
        this.statisticId = statisticId;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getThreshold() {
        return threshold;
    }

    public void setThreshold(Float threshold) {
        this.threshold = threshold;
    }
}

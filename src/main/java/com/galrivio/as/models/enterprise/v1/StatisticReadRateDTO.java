/*
 * Records one read rate sample: the statistic and condition it belongs to, the measured and
 * expected rates, and the DateDTO time it was taken. Unknown JSON properties are ignored.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.DateDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Read rate of one statistic at one point of time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticReadRateDTO {
    /**
     * Refers to the statistic and its condition by name, not by id.
     */
    private String statisticName;
    private String conditionName;
    /**
     * Both rates are boxed Floats and stay null when unknown. Nothing here checks them against
     * each other or against a range.
     */
    private Float readRate;
    private Float expectedReadRate;
    private DateDTO pointOfTime;

    public String getStatisticName() {
        return statisticName;
    }

    public void setStatisticName(String statisticName) {
        this.statisticName = statisticName;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public Float getReadRate() {
        return readRate;
    }

    public void setReadRate(Float readRate) {
        this.readRate = readRate;
    }

    public Float getExpectedReadRate() {
        return expectedReadRate;
    }

    public void setExpectedReadRate(Float expectedReadRate) {
        this.expectedReadRate = expectedReadRate;
    }

    public DateDTO getPointOfTime() {
        return pointOfTime;
    }

    public void setPointOfTime(DateDTO pointOfTime) {
        this.pointOfTime = pointOfTime;
    }
}

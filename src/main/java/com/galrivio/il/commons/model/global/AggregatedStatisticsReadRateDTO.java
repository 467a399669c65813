/*
 * A plain mutable bean for one statistic and condition pair. Every field starts null and is set
 * through its setter; nothing here computes or checks a value.
 */
package com.galrivio.il.commons.model.global;

/**
 * Read rate of one statistic (condition) over a period, with the expected read rate when one is set.
 */
public class AggregatedStatisticsReadRateDTO {

    /**
     * The statistic and condition ids are stored as given; nothing here checks that the condition
     * belongs to the statistic.
     */
    private String statisticId;
    private String statisticName;
    private String conditionId;
    private String conditionName;
    /** objects that met the condition */
    private Long conditionCount;
    /**
     * Boxed Long, so a missing count stays null rather than 0.
     */
    private Long validObjectCount;
    /** percent */
    private Float readRate;
    /** percent, null when none is set */
    private Float expectedReadRate;

    public String getStatisticId() {
        return statisticId;
    }

    public void setStatisticId(String statisticId) {
        this.statisticId = statisticId;
    }

    public String getStatisticName() {
        return statisticName;
    }

    public void setStatisticName(String statisticName) {
        this.statisticName = statisticName;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public Long getConditionCount() {
        return conditionCount;
    }

    public void setConditionCount(Long conditionCount) {
        this.conditionCount = conditionCount;
    }

    public Long getValidObjectCount() {
        return validObjectCount;
    }

    public void setValidObjectCount(Long validObjectCount) {
        this.validObjectCount = validObjectCount;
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
}

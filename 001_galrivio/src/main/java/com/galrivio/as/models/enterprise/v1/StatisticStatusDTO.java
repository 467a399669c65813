package com.galrivio.as.models.enterprise.v1;

/**
 * Read rate of one statistic under one condition, against its expected read rate.
 */
public class StatisticStatusDTO {
    private String statisticId;
    private String statisticName;
    private String conditionId;
    private String conditionName;
    private Float readRate;
    private Float expectedReadRate;
    private Float deviation;
    private Long conditionCount;
    private Long validObjectCount;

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

    public Float getDeviation() {
        return deviation;
    }

    public void setDeviation(Float deviation) {
        this.deviation = deviation;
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
}

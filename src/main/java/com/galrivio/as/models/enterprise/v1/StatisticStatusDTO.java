/*
 * Adds a deviation field to the read rate fields inherited from AggregatedStatisticsReadRateDTO,
 * and fixes the order of the JSON properties.
 */
package com.galrivio.as.models.enterprise.v1;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.galrivio.il.commons.model.global.AggregatedStatisticsReadRateDTO;

/**
 * Read rate of one statistic under one condition, against its expected read rate.
 */
@JsonPropertyOrder({ "statisticId", "statisticName", "conditionId", "conditionName", "readRate", "expectedReadRate",
        "deviation" })
public class StatisticStatusDTO extends AggregatedStatisticsReadRateDTO {

    /** read rate minus expected read rate, null when no expected read rate is set */
    private Float deviation;

    public Float getDeviation() {
        return deviation;
    }

    // Not computed here; the caller must set it. For example, a read rate of 95 against 98
    // expected gives -3.
    public void setDeviation(Float deviation) {
        this.deviation = deviation;
    }
}

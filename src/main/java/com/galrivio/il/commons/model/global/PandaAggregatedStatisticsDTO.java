/*
 * Holds the trend of one PANDA statistic. Name, type and total are fixed by the constructor.
 */
package com.galrivio.il.commons.model.global;

import com.galrivio.il.commons.model.global.panda.PandaStatReadCountDTO;

import java.util.List;

/**
 * Trend of one PANDA statistic: its total over the period and its count per time bucket.
 */
public class PandaAggregatedStatisticsDTO {

    private String name;
    private String statisticsType;
    private Long totalObjectCount;
    /**
     * The only field settable after construction. It stays null until setReadCount is called, and
     * the list is stored as the same object.
     */
    private List<PandaStatReadCountDTO> readCount;

    /**
     * totalObjectCount is boxed, so it may be null.
     */
    public PandaAggregatedStatisticsDTO(String name, String statisticsType, Long totalObjectCount) {
        this.name = name;
        this.statisticsType = statisticsType;
        this.totalObjectCount = totalObjectCount;
    }

    public String getName() {
        return name;
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    public Long getTotalObjectCount() {
        return totalObjectCount;
    }

    public List<PandaStatReadCountDTO> getReadCount() {
        return readCount;
    }

    public void setReadCount(List<PandaStatReadCountDTO> readCount) {
        this.readCount = readCount;
    }
}

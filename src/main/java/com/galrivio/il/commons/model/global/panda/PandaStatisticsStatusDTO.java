/*
 * Groups the statistics counted under one status type with that type's object count. All three
 * values are fixed at construction.
 */
package com.galrivio.il.commons.model.global.panda;

import java.util.List;

/**
 * Object count of one PANDA status type and the statistics counted inside it.
 */
public class PandaStatisticsStatusDTO {

    private String statusType;
    private Long totalObjectCount;
    private List<PandaStatisticsDTO> statistics;

    public PandaStatisticsStatusDTO(String statusType, Long totalObjectCount, List<PandaStatisticsDTO> statistics) {
        this.statusType = statusType;
        this.totalObjectCount = totalObjectCount;
        this.statistics = statistics;
    }

    public String getStatusType() {
        return statusType;
    }

    public Long getTotalObjectCount() {
        return totalObjectCount;
    }

    public List<PandaStatisticsDTO> getStatistics() {
        // Returns the list it was given, not a copy, so callers share it with whoever built this
        // object.
        return statistics;
    }
}

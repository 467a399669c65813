/*
 * Pairs a list of AggregatedSystemEventDTO entries with a total count. The two are set separately,
 * and nothing here checks the count against the list.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.List;

/**
 * Aggregated system performance events with the total event count.
 */
public class FacilityAggregatedSystemEventDTO {
    /**
     * Boxed Long, null until set.
     */
    private Long totalCount;
    private List<AggregatedSystemEventDTO> systemEventDTO;

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public List<AggregatedSystemEventDTO> getSystemEventDTO() {
        return systemEventDTO;
    }

    public void setSystemEventDTO(List<AggregatedSystemEventDTO> systemEventDTO) {
        this.systemEventDTO = systemEventDTO;
    }
}

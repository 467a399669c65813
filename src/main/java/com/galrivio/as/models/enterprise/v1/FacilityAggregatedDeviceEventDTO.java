/*
 * Pairs a list of AggregatedDeviceEventDTO entries with a total count. The two are set separately,
 * and nothing here checks the count against the list.
 */
package com.galrivio.as.models.enterprise.v1;

import java.util.List;

/**
 * Aggregated device health events with the total event count.
 */
public class FacilityAggregatedDeviceEventDTO {
    /**
     * Boxed Long, null until set.
     */
    private Long totalCount;
    private List<AggregatedDeviceEventDTO> deviceEventDTO;

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public List<AggregatedDeviceEventDTO> getDeviceEventDTO() {
        return deviceEventDTO;
    }

    public void setDeviceEventDTO(List<AggregatedDeviceEventDTO> deviceEventDTO) {
        this.deviceEventDTO = deviceEventDTO;
    }
}

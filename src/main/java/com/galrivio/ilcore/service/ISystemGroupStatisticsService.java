package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.SystemGroupAggregatedStatisticsDTO;

import java.time.ZonedDateTime;

/**
 * Read rate statistics of one system group over a time range.
 */
public interface ISystemGroupStatisticsService {

    /**
     * Gets the object counts and read rates of a system group aggregated over a range.
     *
     * @param facilityId    the facility id
     * @param systemGroupId the system group id
     * @param start         start of the range
     * @param end           end of the range
     * @return the aggregated statistics
     * @throws BaseException when the data cannot be fetched
     */
    SystemGroupAggregatedStatisticsDTO getIntervalAggregatedReadRate(String facilityId, String systemGroupId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException;
}

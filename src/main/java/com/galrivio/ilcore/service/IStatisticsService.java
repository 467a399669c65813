package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.StatisticReadRateDTO;
import com.galrivio.il.commons.model.global.SystemAggregatedStatisticsDTO;
import com.galrivio.ilcore.util.StatisticGranularityType;

import java.time.ZonedDateTime;
import java.util.Collection;

/**
 * Read rate statistics of one system over a time range.
 */
public interface IStatisticsService {

    /**
     * Gets the read rate of each statistic of a system per time granule.
     *
     * @param facilityId  the facility id
     * @param systemId    the system id
     * @param start       start of the range
     * @param end         end of the range
     * @param granularity the granule size
     * @param locale      the locale of the date labels
     * @return one entry per statistic and granule
     * @throws BaseException when the data cannot be fetched or the parameters are invalid
     */
    Collection<StatisticReadRateDTO> getSystemReadRateByGranularity(String facilityId, String systemId, ZonedDateTime start,
            ZonedDateTime end, StatisticGranularityType granularity, String locale) throws BaseException;

    /**
     * Gets the object counts and read rates of a system aggregated over a range.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param start      start of the range
     * @param end        end of the range
     * @return the aggregated statistics
     * @throws BaseException when the data cannot be fetched
     */
    SystemAggregatedStatisticsDTO getIntervalAggregatedReadRate(String facilityId, String systemId, ZonedDateTime start,
            ZonedDateTime end) throws BaseException;
}

package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.SystemDeviceAggregatedStatisticsDTO;

import java.time.ZonedDateTime;

/**
 * Read rates of the devices of one system, aggregated over a time range (usually a shift).
 */
public interface IDeviceStatisticsService {

    /**
     * Gets the per-device statistics of a system between start and end.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param start      start of the range
     * @param end        end of the range
     * @return the device statistics of the system
     * @throws BaseException when the data cannot be fetched or the range is invalid
     */
    SystemDeviceAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException;
}

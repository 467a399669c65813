package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.SystemDeviceGroupAggregatedStatisticsDTO;

import java.time.ZonedDateTime;

/**
 * Read rates of the device groups of one system, aggregated over a time range (usually a shift).
 */
public interface IDeviceGroupStatisticsService {

    /**
     * Gets the per-device-group statistics of a system between start and end.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param start      start of the range
     * @param end        end of the range
     * @return the device group statistics of the system
     * @throws BaseException when the data cannot be fetched or the range is invalid
     */
    SystemDeviceGroupAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException;
}

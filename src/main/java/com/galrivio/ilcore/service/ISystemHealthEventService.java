package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.AggregatedDeviceEventDTO;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Health (device) events of one system.
 */
public interface ISystemHealthEventService {

    /**
     * Gets the shift-level health events of the devices of a system.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param start      optional start time
     * @param end        optional end time
     * @param locale     the locale of the labels
     * @return the events
     * @throws BaseException when the range is invalid
     */
    List<AggregatedDeviceEventDTO> getDeviceEvents(String facilityId, String systemId, ZonedDateTime start,
            ZonedDateTime end, String locale) throws BaseException;
}

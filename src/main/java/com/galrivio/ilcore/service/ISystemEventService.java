package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.AggregatedSystemEventDTO;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Performance events of one system.
 */
public interface ISystemEventService {

    /**
     * Gets the shift-level performance events of a system.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param startTime  optional start time
     * @param endTime    optional end time
     * @param locale     the locale of the labels
     * @return the events
     * @throws BaseException when the events cannot be converted
     */
    List<AggregatedSystemEventDTO> getSystemEvents(String facilityId, String systemId, ZonedDateTime startTime,
            ZonedDateTime endTime, String locale) throws BaseException;
}

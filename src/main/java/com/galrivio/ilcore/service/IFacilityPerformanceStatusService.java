package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedSystemEventDTO;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Performance (system) events of all systems of a facility.
 */
public interface IFacilityPerformanceStatusService {

    /**
     * Gets the shift-level performance events of the given systems (all systems when empty).
     *
     * @param facilityId the facility id
     * @param start      optional start time
     * @param end        optional end time
     * @param systemIds  the systems, or null/empty for all
     * @param locale     the locale of the labels
     * @return the events with their total count
     * @throws BaseException when the range is invalid
     */
    FacilityAggregatedSystemEventDTO getAllPerformanceEvents(String facilityId, ZonedDateTime start, ZonedDateTime end,
            List<String> systemIds, String locale) throws BaseException;
}

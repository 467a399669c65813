package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedDeviceEventDTO;

import java.time.ZonedDateTime;
import java.util.Set;

/**
 * Health (device) events of all systems of a facility.
 */
public interface IFacilityHealthStatusService {

    /**
     * Gets the shift-level health events of the given systems (all systems when empty).
     *
     * @param facilityId the facility id
     * @param start      optional start time
     * @param end        optional end time
     * @param systemIds  the systems, or null/empty for all
     * @param locale     the locale of the labels
     * @return the events with their total count
     * @throws BaseException when the range is invalid
     */
    FacilityAggregatedDeviceEventDTO getAllHealthEvents(String facilityId, ZonedDateTime start, ZonedDateTime end,
            Set<String> systemIds, String locale) throws BaseException;

    /**
     * Rejects an end time without a start time and a start time after the end time.
     *
     * @param start optional start time
     * @param end   optional end time
     * @throws ParameterValidationException when the range is invalid
     */
    void validateDates(ZonedDateTime start, ZonedDateTime end) throws ParameterValidationException;
}

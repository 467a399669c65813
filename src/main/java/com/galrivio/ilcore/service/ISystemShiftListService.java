package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;

import java.time.Instant;
import java.util.List;

/**
 * Shift history of one system.
 */
public interface ISystemShiftListService {

    /**
     * Gets the shifts of a system that overlap a time range.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param startTime  optional start of the range
     * @param endTime    optional end of the range (needs a start)
     * @param locale     the locale of the date labels
     * @return the shifts
     * @throws BaseException ConnectionFailureException when the shifts cannot be fetched
     */
    List<ShiftHistoryDTO> getShiftList(String facilityId, String systemId, Instant startTime, Instant endTime,
            String locale) throws BaseException;

    /**
     * Gets the current shift of a system.
     *
     * @param facilityId the facility id
     * @param systemId   the system id
     * @param locale     the locale of the date labels
     * @return the current shift, or null when there is none
     * @throws BaseException ConnectionFailureException when the shift cannot be fetched
     */
    ShiftHistoryDTO getCurrentShift(String facilityId, String systemId, String locale) throws BaseException;
}

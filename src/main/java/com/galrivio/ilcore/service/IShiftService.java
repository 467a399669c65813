package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.ShiftDTO;

import java.util.Map;
import java.util.Set;

/**
 * The shifts configured for the facilities.
 */
public interface IShiftService {

    /**
     * Gets the shifts of one facility.
     *
     * @param facilityId the facility id
     * @return the shifts of the facility
     * @throws BaseException when the facility id is not valid
     */
    Set<ShiftDTO> getAllShiftsInFacility(String facilityId) throws BaseException;

    /**
     * Gets the shifts of all facilities, keyed by facility id.
     *
     * @return the shifts per facility
     */
    Map<String, Set<ShiftDTO>> getAllShifts();
}

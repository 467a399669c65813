/*
 * Maps the configured facility shifts from Hibernate entities to ShiftDTOs, either for one
 * facility or for all facilities grouped by facility id. Both queries sort by start time, then
 * shift name, and each facility's shifts go into a LinkedHashSet so that order reaches the caller.
 * Both methods share toDto, which turns the stored times into "HH:mm" strings.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.FacilityShift;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the facility shifts from the table facility_shift, ordered by start time.
 */
@Service
public class ShiftService implements IShiftService {

    /**
     * The 24-hour pattern makes a stored time of 6:05 in the evening into "18:05".
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    @Autowired
    private SessionFactory sessionFactory;

    @Override
    @Transactional(readOnly = true)
    public Set<ShiftDTO> getAllShiftsInFacility(String facilityId) throws BaseException {
        // isBlank also rejects whitespace-only ids, so "  " fails here without a query being run.
        if (StringUtils.isBlank(facilityId)) {
            throw new ParameterValidationException("The facility id must not be empty");
        }
        // getCurrentSession needs the transaction opened by @Transactional above, so calling it
        // from code without one fails.
        List<FacilityShift> shifts = sessionFactory.getCurrentSession()
                .createQuery("FROM FacilityShift WHERE facilityId = :facilityId ORDER BY startTime, shiftName", FacilityShift.class)
                .setParameter("facilityId", facilityId).getResultList();
        // LinkedHashSet keeps the query order, and a DTO equal to one already added is dropped.
        Set<ShiftDTO> result = new LinkedHashSet<>();
        shifts.forEach(shift -> result.add(toDto(shift)));
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, Set<ShiftDTO>> getAllShifts() {
        // One query reads the whole table. Sorting by facility first keeps each facility's shifts
        // together and in start order as they are added.
        List<FacilityShift> shifts = sessionFactory.getCurrentSession()
                .createQuery("FROM FacilityShift ORDER BY facilityId, startTime, shiftName", FacilityShift.class).getResultList();
        // A plain HashMap, so facilities come back in no set order. A facility without shifts has
        // no entry at all, not an empty set.
        Map<String, Set<ShiftDTO>> result = new HashMap<>();
        shifts.forEach(shift -> result.computeIfAbsent(shift.getFacilityId(), id -> new LinkedHashSet<>()).add(toDto(shift)));
        return result;
    }

    private static ShiftDTO toDto(FacilityShift shift) {
        ShiftDTO dto = new ShiftDTO();
        dto.setShiftId(shift.getId());
        dto.setShiftName(shift.getShiftName());
        dto.setFacilityId(shift.getFacilityId());
        dto.setStartTime(shift.getStartTime().format(TIME_FORMAT));
        dto.setEndTime(shift.getEndTime().format(TIME_FORMAT));
        dto.setWeekDays(shift.getWeekDays());
        return dto;
    }
}

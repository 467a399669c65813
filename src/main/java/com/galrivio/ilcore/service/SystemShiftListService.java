/*
 * Gets a system's shift history and its current shift from AAP over the shared RestOperations. Any
 * RestClientException becomes a ConnectionFailureException. The shift list is passed shift by
 * shift to ShiftHistoryConvertor.formatForDisplay. The current shift is reworked here: its start
 * and end epoch milliseconds get locale date DTOs, and its day label is cut from the new start
 * label.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;
import com.galrivio.ilcore.util.convertor.ShiftHistoryConvertor;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Reads the shift history of a system from AAP: GET /fa/api/v1/facility/{f}/system/{s}/shifts
 * (optional startTime and endTime as ISO-8601 instants) and GET .../system/{s}/currentShift. Shift
 * times arrive as epoch milliseconds and keep them, with labels for the caller's locale.
 */
@Service
public class SystemShiftListService implements ISystemShiftListService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemShiftListService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Autowired
    private ShiftHistoryConvertor shiftHistoryConvertor;

    @Autowired
    private IConvertorUtility convertorUtil;

    @Override
    public List<ShiftHistoryDTO> getShiftList(String facilityId, String systemId, Instant startTime, Instant endTime,
            String locale) throws BaseException {
        // Only an end without a start is rejected. A start without an end is sent alone, and the
        // order of start and end is not checked here.
        if (startTime == null && endTime != null) {
            throw new ParameterValidationException("End Time cannot be specified without a start time.");
        }
        UriComponentsBuilder builder = UriComponentsBuilder
                .fromUriString(config.getAapUrl() + API_V1_PATH + "/facility/" + facilityId + "/system/" + systemId + "/shifts");
        if (startTime != null) {
            // Instant.toString gives the ISO-8601 UTC form ending in "Z", which is what AAP reads.
            builder.queryParam("startTime", startTime.toString());
        }
        if (endTime != null) {
            builder.queryParam("endTime", endTime.toString());
        }
        // Query parameters are added only when present, so with no range the plain shifts path is
        // requested.
        URI uri = builder.build().toUri();
        ShiftHistoryDTO[] shifts;
        try {
            shifts = restOperations.getForObject(uri, ShiftHistoryDTO[].class);
        } catch (RestClientException e) {
            LOG.error("Couldn't get the shifts of system {}, Error: {}", systemId, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the system shifts from AAP.", e);
        }
        List<ShiftHistoryDTO> result = new ArrayList<>();
        // A null body gives an empty list. Shifts come back in AAP's order, each formatted for the
        // locale.
        if (shifts != null) {
            for (ShiftHistoryDTO shift : shifts) {
                result.add(shiftHistoryConvertor.formatForDisplay(shift, true, locale));
            }
        }
        return result;
    }

    @Override
    public ShiftHistoryDTO getCurrentShift(String facilityId, String systemId, String locale) throws BaseException {
        ShiftHistoryDTO shift;
        try {
            shift = restOperations.getForObject(config.getAapUrl() + API_V1_PATH + "/facility/" + facilityId + "/system/"
                    + systemId + "/currentShift", ShiftHistoryDTO.class);
        } catch (RestClientException e) {
            LOG.error("Couldn't get the current shift of system {}, Error: {}", systemId, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the current system shift from AAP.", e);
        }
        // Both the start DTO and its date are checked, so a shift without a start time is returned
        // with its start left as AAP sent it.
        if (shift != null && shift.getStartTime() != null && shift.getStartTime().getDate() != null) {
            // The raw epoch milliseconds become a UTC Instant, which is then labelled for the
            // caller's locale.
            shift.setStartTime(convertorUtil.createDateDTO(Instant.ofEpochMilli(shift.getStartTime().getDate()), false, false, locale));
            // This must run after the line above so that the label is the localized one. The day
            // label is the text before the first comma, so a label "Mon, 06:00" gives "Mon".
            shift.setDayLabel(shift.getStartTime().getLabel().split(",")[0]);
        }
        // The end time is converted on its own, so a shift with an end time but no start time
        // still gets its end labelled.
        if (shift != null && shift.getEndTime() != null && shift.getEndTime().getDate() != null) {
            shift.setEndTime(convertorUtil.createDateDTO(Instant.ofEpochMilli(shift.getEndTime().getDate()), false, false, locale));
        }
        // May be null when AAP returned no body.
        return shift;
    }
}

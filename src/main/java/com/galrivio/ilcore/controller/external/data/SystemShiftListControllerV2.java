/*
 * Serves a GET endpoint that returns the shift history of one system in a facility, with the
 * system given by name. The handler resolves the name to a system id through the configuration
 * cache, then passes the facility, the id, the optional time bounds as instants, and the locale to
 * the shift list service. Its result is returned without further processing.
 */
package com.galrivio.ilcore.controller.external.data;

import com.jcabi.aspects.Loggable;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.service.ISystemShiftListService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The {facilityId:.*} pattern lets the facility path segment match any characters, dots included.
 */
@ApiResponses({ @ApiResponse(code = 400, message = "Request is not in correct format"),
        @ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
        @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
        @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
        @ApiResponse(code = 417, message = "Unexpected error"),
        @ApiResponse(code = 500, message = "Internal server error") })
@Api(tags = { "Data" })
@RestController
@RequestMapping(value = { "/fa/api/v1/facility/{facilityId:.*}/system/shifts" })
public class SystemShiftListControllerV2 {

    // Holds the shift history lookup. Each request calls it once with ids and instants, never with
    // names or zoned times.
    @Autowired
    ISystemShiftListService service;

    // Turns a system name within a facility into its configuration, which provides the id the
    // service needs.
    @Autowired
    ISystemConfigurationCache systemConfigCache;

    // Used only to record the message of a connection failure before it is rethrown.
    static final Logger LOG = LoggerFactory.getLogger(SystemShiftListControllerV2.class);

    // Profiles at debug level without logging the arguments or the result.
    @ApiOperation("Get shift list data for dashboard")
    @GetMapping(produces = { MediaType.APPLICATION_JSON_VALUE, "application/json;charset=UTF-8" })
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    @Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
    public List<ShiftHistoryDTO> getShiftListForDashboard(
            @ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
            @ApiParam(value = "The name of System", required = false) @RequestParam("systemName") String systemName,
            @ApiParam("StartTime") @RequestParam(value = "startTime", required = false) @DateTimeFormat(iso = ISO.DATE_TIME) ZonedDateTime startTime,
            @ApiParam("EndTime") @RequestParam(value = "endTime", required = false) @DateTimeFormat(iso = ISO.DATE_TIME) ZonedDateTime endTime,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale)

            throws BaseException {
        // Binding already requires the parameter, so this check catches an empty value such as
        // "systemName=". That case returns an empty list without any lookup.
        if (!StringUtils.hasLength(systemName)) {
            return Collections.emptyList();
        }

        // The service works with system ids, so the name has to be resolved first, within the
        // facility from the path.
        ISystemConfig systemConfig = systemConfigCache.getSystemByName(facilityId, systemName);
        String systemId = systemConfig.getSystemId();

        // Every branch below either replaces this list or throws, so this empty value never
        // reaches the caller.
        List<ShiftHistoryDTO> shiftHistoryList = new ArrayList<>();

        try {
            // The supported combinations are no bounds (open range), start only (open end) and
            // both. An end without a start is rejected. No start-before-end check is made here.
            if (startTime == null && endTime == null) {
                shiftHistoryList = service.getShiftList(facilityId, systemId, null, null, locale);
            } else if (startTime != null) {
                if (endTime == null) {
                    // toInstant keeps the moment but drops the offset, so 10:00+02:00 and 08:00Z
                    // are passed on as the same start.
                    shiftHistoryList = service.getShiftList(facilityId, systemId, startTime.toInstant(), null, locale);
                } else {
                    shiftHistoryList = service.getShiftList(facilityId, systemId, startTime.toInstant(),
                            endTime.toInstant(), locale);
                }
            } else {
                // Only ConnectionFailureException is caught below, so this validation error goes
                // straight to the caller.
                throw new ParameterValidationException("End Time cannot be specified without a start time.");
            }
        } catch (ConnectionFailureException e) {
            // The failure is logged and passed on, so the caller can tell it from having no shifts.
            LOG.error(e.getMessage());
            throw e;
        }

        // The service's list is returned as is, with no filtering or sorting here.
        return shiftHistoryList;
    }
}

/*
 * Serves aggregated read-rate statistics for a named system group within a facility over a time
 * window. The group name is first checked against the system group cache and resolved to its id.
 * The window is either the explicit start and end the caller supplies or, failing that, a window
 * ending now whose start is derived from a duration and a time unit. The statistics service
 * computes the aggregate. The controller then copies the valid-object count into the total and
 * stamps the group name before answering.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.model.global.SystemGroupAggregatedStatisticsDTO;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.ISystemGroupStatisticsService;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.util.StatisticTimeUnit;
import com.galrivio.ilcore.util.WebServiceUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the system group statistics data by timeframe.
 *
 */
@RestController
@RequestMapping(value = "/fa/api/v1/facility/{facilityId:.*}/systemGroup/statistics/timeframe")
@Api(tags = { "Timeframe-Statistical" })
public class SystemGroupStatisticsControllerV2 extends BaseStatisticsController {

    @Autowired
    private ISystemGroupStatisticsService statsService;

    @Autowired
    private ISystemGroupConfigurationCache systemGroupCache;

    // Supplies the start of the relative window from the duration and time unit.
    @Autowired
    private WebServiceUtils serviceUtils;

    /**
     * This method provides aggregated statistics of System Group by timeframe
     * 
     * @param systemGroupName
     * @param startTime
     * @param endTime
     * @throws ParameterValidationException
     * @throws ResourceNotFoundException
     */
    @ApiOperation(value = "Get aggregated system statistics data by timeframe")
    @PreAuthorize("hasLicenseFeature('CHARTS_LONGTERM/ENABLED') AND hasLicenseFeature('CHARTS_LONGTERM/STATISTIC')")
    @GetMapping(value = "/aggregatedreadrate", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<SystemGroupAggregatedStatisticsDTO> getAggregatedReadRateForDashboard(@ApiParam("The id of Facility") @PathVariable(value = "facilityId") String facilityId,
            @ApiParam("The name of SystemGroup") @RequestParam(required = true, value = "systemGroupName") String systemGroupName,
            @ApiParam(value = "Search duration eg. 1, 4, 8 etc", defaultValue = "1") @RequestParam(required = false, value = "duration", defaultValue = "1") Long duration,
            @ApiParam(value = "Search duration time unit eg. days, weeks, months etc", defaultValue = "days") @RequestParam(required = false, value = "timeunit", defaultValue = "days") StatisticTimeUnit timeUnit,
            @ApiParam("StartDate") @RequestParam(value = "startTime", required = false) String startTime,
            @ApiParam("EndDate") @RequestParam(value = "endTime", required = false) String endTime,
            @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) throws BaseException {

        // An unknown group name skips all work and ends in a ResourceNotFoundException that names
        // both the facility and the group.
        if (systemGroupCache.isNameExist(systemGroupName)) {

            SystemGroupAggregatedStatisticsDTO responseData = new SystemGroupAggregatedStatisticsDTO();

            ISystemGroup systemGroupByName = systemGroupCache.getSystemGroupByName(systemGroupName);

            // The explicit window applies only when both bounds are given. If just one is sent, it
            // is ignored and the relative window is used instead.
            if (startTime != null && endTime != null) {
                // Both bounds must be ISO-8601 date-times that carry an offset or zone, such as a
                // trailing Z or +01:00. A malformed value makes parse throw
                // DateTimeParseException.
                ZonedDateTime start = ZonedDateTime.parse(startTime);
                ZonedDateTime end = ZonedDateTime.parse(endTime);

                // Equal bounds pass this check; only a start strictly later than the end is
                // rejected.
                if (start.isAfter(end)) {
                    throw new ParameterValidationException("Start date cannot be after end date!");
                }

                responseData = statsService.getIntervalAggregatedReadRate(facilityId, systemGroupByName.getSystemGroupId(), start, end);
            } else {

                // The current time is cut to whole milliseconds so that start and end have the
                // same precision.
                Instant endTimeInstant = Instant.now().truncatedTo(ChronoUnit.MILLIS);
                // The end instant is handed to getStartDate as a UTC wall-clock time, and its
                // answer is read back as UTC, so no zone shift enters the window. The start is
                // also truncated to milliseconds.
                Instant startTimeInstant = serviceUtils.getStartDate(duration, timeUnit, LocalDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"))).toInstant(ZoneOffset.UTC)
                        .truncatedTo(ChronoUnit.MILLIS);

                // Both bounds are passed as UTC zoned times, whatever zone the server runs in.
                ZonedDateTime start = ZonedDateTime.ofInstant(startTimeInstant, ZoneId.of("UTC"));
                ZonedDateTime end = ZonedDateTime.ofInstant(endTimeInstant, ZoneId.of("UTC"));

                responseData = statsService.getIntervalAggregatedReadRate(facilityId, systemGroupByName.getSystemGroupId(), start, end);
            }

            if (responseData != null) {
                // The reported total is overwritten with the valid-object count, so any total the
                // service set is not returned.
                responseData.setTotalObjectCount(responseData.getValidObjectCount());
                responseData.setSystemGroupName(systemGroupName);
                return new ResponseEntity<>(responseData, HttpStatus.OK);
            } else {
                // A null aggregate from the service becomes 204 with no body rather than an error.
                return new ResponseEntity<>(HttpStatus.NO_CONTENT);
            }
        } else {
            throw new ResourceNotFoundException(String.format("The facility '%1$s' - system group '%2$s' is not configured", facilityId, systemGroupName));
        }
    }
}

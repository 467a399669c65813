/*
 * Exposes the version 2 REST endpoints for a facility's status under /fa/api/v2/facility, and each
 * one checks access through a PreAuthorize expression before handing straight to a service.
 * Current-status reads and the two reset actions go to the general facility status service. The
 * health and performance event queries first check and convert their optional time window with
 * methods inherited from BaseStatisticsController, then go to the dedicated health or performance
 * service. The controller keeps no state beyond the three injected services, and every response it
 * builds with ResponseEntity carries a no-cache directive.
 */
package com.galrivio.ilcore.controller.v2;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedDeviceEventDTO;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedSystemEventDTO;
import com.galrivio.il.commons.model.global.config.v2.FacilityStatusDTOV2;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.IFacilityHealthStatusService;
import com.galrivio.ilcore.service.IFacilityPerformanceStatusService;
import com.galrivio.ilcore.service.IFacilityStatusService;

import io.swagger.annotations.ApiParam;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.CacheControl;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/***
 *
 * {@link FacilityStatusControllerV2} handles APIS for Facility Status and its functions
 */
@RestController
@RequestMapping("/fa/api/v2/facility")
public class FacilityStatusControllerV2 extends BaseStatisticsController {

    /**
     * Injected by Spring through field injection; serves both current-status reads and both reset
     * endpoints.
     */
    @Autowired
    private IFacilityStatusService service;

    /**
     * Within this controller, used only by getAllPerformanceEvents.
     */
    @Autowired
    private IFacilityPerformanceStatusService performanceStatusService;

    /**
     * Within this controller, used only by getAllHealthEvents.
     */
    @Autowired
	private IFacilityHealthStatusService healthStatusService;

    /**
     * API for V2 : GetCurrentFacilityStatus
     * @param facilityId
     */
    @GetMapping(
            value = "{facilityId:.*}/status/current",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public FacilityStatusDTOV2 getCurrentFacilityStatusForV2(
            @ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) throws BaseException {
        // The {facilityId:.*} pattern lets the id keep any characters, dots included, so the whole
        // path segment reaches the service; locale falls back to en_US when the query omits it,
        // and callers are also admitted when isMqttEnabled() holds.
        return service.getCurrentStatusForV2(facilityId, locale);
    }

    /**
     * API for V2 : getCurrentFacilityStatusForV2 : UI Facility data
     */
    @GetMapping(
            value = "/status/current",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public FacilityStatusDTOV2 getCurrentFacilityStatusForV2(
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) throws BaseException {
        // Same service call as the path-based variant but with the facility id fixed to "1", so
        // this route only ever reports that one facility; unlike the other GET endpoints its
        // access rule has no isMqttEnabled() alternative.
        return service.getCurrentStatusForV2("1", locale);
    }


    
    /**
     * API for UI: Resetting the Health Events in Facility Status
     * @param authorization
     * @param facilityId
     */
    @PutMapping(
    		value = "{facilityId:.*}/status/health/resetall",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
    public ResponseEntity<Void> resetAllHealthEvents(@RequestHeader(value = "Authorization", required = true) String authorization, @PathVariable("facilityId") String facilityId,
    		@RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) {
        // The service call returns nothing, so the client gets a 200 only if it completes without
        // throwing; a runtime exception propagates before the response is built.
        service.resetHealthEvents(facilityId, locale);
        // Empty 200 body with Cache-Control no-cache, so clients revalidate instead of reusing a
        // stored reset response.
        return ResponseEntity.ok().cacheControl(CacheControl.noCache()).build();
    }

    /**
     * API to reset all the performance events
     * @param facilityId
     */
    @PutMapping(
            value = "{facilityId:.*}/status/performance/resetall",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccess('MODIFY_CONFIGURATION')")
    public ResponseEntity<Void> resetAllPerformanceEvents(@RequestHeader(value = "Authorization", required = true) String authorization,
            @PathVariable("facilityId") String facilityId,
            @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) {
        // Same shape as the health reset but routed to resetPerformanceEvents; both resets require
        // MODIFY_CONFIGURATION and, unlike the reads, offer no guest or MQTT alternative.
        service.resetPerformanceEvents(facilityId, locale);
        return ResponseEntity.ok().cacheControl(CacheControl.noCache()).build();
    }

    /**
     * API to get health data for UI and V2
     * @param facilityId
     * @param systemIds
	 * @param startTime
	 * @param endTime
     * @return FacilityAggregatedDeviceEventDTO
     * @throws BaseException
     */
    @GetMapping(
            value = "{facilityId:.*}/status/health",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public ResponseEntity<FacilityAggregatedDeviceEventDTO> getAllHealthEvents(@PathVariable("facilityId") String facilityId, @RequestParam(value = "systemIds", required = false) Set<String> systemIds, @ApiParam(value = "StartTime") @RequestParam(required = false, value = "startTime") String startTime,
			@ApiParam(value = "EndTime") @RequestParam(required = false, value = "endTime") String endTime, @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) throws BaseException {
    	// checkDates runs on the raw query strings before either is parsed, so it sees exactly
    	// what the client sent, including null when startTime or endTime is absent.
    	checkDates(startTime, endTime);
		// Each bound is converted to a ZonedDateTime on its own by an inherited helper; a missing
		// parameter reaches that helper as null, and whatever it returns goes to the service.
		ZonedDateTime start = parseStartTimeToUTC(startTime);
		ZonedDateTime end = parseEndTimeToUTC(endTime);
        // systemIds is bound as a Set, so a repeated id such as systemIds=A&systemIds=A reaches
        // the service once; when the parameter is omitted the set is null.
        return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(
        		healthStatusService.getAllHealthEvents(facilityId, start, end, systemIds, locale));
    }

    /**
     * API to get all the performance events for the facility
     * @param facilityId
     * @param systemIds
	 * @param startTime
	 * @param endTime
     */
    @GetMapping(
            value = "{facilityId:.*}/status/performance",
            produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public ResponseEntity<FacilityAggregatedSystemEventDTO> getAllPerformanceEvents(@PathVariable("facilityId") String facilityId, 
            @RequestParam(value = "systemIds", required = false) List<String> systemIds,
            @ApiParam(value = "StartTime") @RequestParam(required = false, value = "startTime") String startTime,
            @ApiParam(value = "EndTime") @RequestParam(required = false, value = "endTime") String endTime, @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale) throws BaseException {
        // Same order as getAllHealthEvents: the dates are checked first, then parsed.
        checkDates(startTime, endTime);
        ZonedDateTime start = parseStartTimeToUTC(startTime);
        ZonedDateTime end = parseEndTimeToUTC(endTime);
        // Here systemIds is a List, so unlike the health query it keeps duplicates and request
        // order: systemIds=A&systemIds=A arrives as [A, A].
        return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(
                performanceStatusService.getAllPerformanceEvents(facilityId, start, end, systemIds, locale));
    }

}

/*
 * Exposes read endpoints for one system of a facility: health events and performance events in an
 * optional time window, and the current status looked up by system id or by name. The two event
 * endpoints check the raw startTime and endTime with the inherited checkDates, turn them into UTC
 * bounds with the inherited parse helpers, and wrap the service result in an aggregate DTO. The
 * current-status endpoints pass straight through to the results service. Every response carries a
 * no-cache Cache-Control header.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedDeviceEventDTO;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedSystemEventDTO;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.ISystemEventService;
import com.galrivio.ilcore.service.ISystemHealthEventService;
import com.galrivio.ilcore.service.ISystemResultsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.CacheControl;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * These codes only describe possible outcomes in the Swagger documentation and produce no status
 * themselves.
 */
@ApiResponses(value = {
		@ApiResponse(code = 400, message = "Request is not in correct format"),
		@ApiResponse(code = 401, message = "Unauthorized"),
		@ApiResponse(code = 200, message = "Success"),
		@ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
		@ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
		@ApiResponse(code = 417, message = "Unexpected error"),
		@ApiResponse(code = 500, message = "Internal server error")
})

@Api(value = "SystemStatus API", tags = { "Data" })
@RestController
@RequestMapping("/fa/api/v1/facility/{facilityId:.*}/system")

public class SystemStatusAPI extends BaseStatisticsController {

	// Loads device-level health events for the health endpoint.
	@Autowired
	private ISystemHealthEventService systemHealthService;

	// Loads system events for the performance endpoint.
	@Autowired
	private ISystemEventService systemEventService;
	
	// Answers both current-status lookups, by id and by name.
	@Autowired
	private ISystemResultsService systemStatusService;

	// hasAnyAccessOrGuest('READ_CONFIGURATION') must pass, together with either the
	// SYSTEM_STATUS/ENABLED or the plain SYSTEM_STATUS license feature. locale has no default
	// here, so null is forwarded when it is omitted.
	@ApiOperation(value = "Get heath status data")
	@GetMapping(value = "/{systemId}/status/health", produces = "application/json")
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') AND ( hasLicenseFeature('SYSTEM_STATUS/ENABLED') OR hasLicenseFeature('SYSTEM_STATUS'))")
	public ResponseEntity<FacilityAggregatedDeviceEventDTO> getHealthStatus(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "The id of System", required = true) @PathVariable("systemId") String systemId,
			@ApiParam(value = "StartTime") @RequestParam(required = false, value = "startTime") String startTime,
			@ApiParam(value = "EndTime") @RequestParam(required = false, value = "endTime") String endTime,
			@ApiParam(value = "Locale") @RequestParam(value = "locale", required = false) String locale)
			throws BaseException {

		// The raw strings are checked before parsing, so the parse helpers below only see values
		// that checkDates let through.
		checkDates(startTime, endTime);
		ZonedDateTime start = parseStartTimeToUTC(startTime);
		ZonedDateTime end = parseEndTimeToUTC(endTime);

		FacilityAggregatedDeviceEventDTO facilityEventsDTO = new FacilityAggregatedDeviceEventDTO();
		facilityEventsDTO
				.setDeviceEventDTO(systemHealthService.getDeviceEvents(facilityId, systemId, start, end, locale));
		// The total count is set to 0 and is not derived from the number of device events
		// returned.
		facilityEventsDTO.setTotalCount(0L);

		// noCache lets a client keep the body, but the client must revalidate with the server
		// before each reuse.
		return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(facilityEventsDTO);

	}

	// Follows the same access rule and window handling as the health endpoint, but returns system
	// events from the event service.
	@ApiOperation(value = "Get event status data")
	@GetMapping(value = "/{systemId}/status/performance", produces = "application/json")
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') AND ( hasLicenseFeature('SYSTEM_STATUS/ENABLED') OR hasLicenseFeature('SYSTEM_STATUS'))")
	public ResponseEntity<FacilityAggregatedSystemEventDTO> getEventStatus(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "The id of System", required = true) @PathVariable("systemId") String systemId,

			@ApiParam(value = "StartTime") @RequestParam(required = false, value = "startTime") String startTime,
			@ApiParam(value = "EndTime") @RequestParam(required = false, value = "endTime") String endTime,
			@ApiParam(value = "locale") @RequestParam(value = "locale", required = false) String locale)
			throws BaseException {

		checkDates(startTime, endTime);

		ZonedDateTime start = parseStartTimeToUTC(startTime);
		ZonedDateTime end = parseEndTimeToUTC(endTime);
		FacilityAggregatedSystemEventDTO facilityEventsDTO = new FacilityAggregatedSystemEventDTO();

		facilityEventsDTO.setSystemEventDTO(systemEventService.getSystemEvents(facilityId, systemId, start, end, locale));
		// As in the health endpoint, the total count is reported as 0 whatever the event list
		// holds.
		facilityEventsDTO.setTotalCount(0L);
		return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(facilityEventsDTO);

	}
	
	// Unlike the event endpoints, no license feature is required and no time window applies, only
	// READ_CONFIGURATION or guest access.
	@ApiOperation(value = "Get current system status data")
	@GetMapping( value = "/{systemId}/status/current") 
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<SystemStatusDTO>  getSystemStatus(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "The id of System", required = true) @PathVariable("systemId") String systemId) throws BaseException {
		
		return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(systemStatusService.getSystemCurrentStatus(facilityId,systemId));
		
	}
	
	// systemName is a required query parameter, so Spring rejects a request without it with 400
	// before this method runs.
	@ApiOperation(value = "Get current system status data by system name")
	@GetMapping(value = "/status/current")
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<SystemStatusDTO> getSystemStatusByName(
			@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
			@ApiParam(value = "The Name of System") @RequestParam(required = true) String systemName) throws BaseException {

		return ResponseEntity.ok().cacheControl(CacheControl.noCache())
				.body(systemStatusService.getSystemCurrentStatusBySystemName(facilityId, systemName));

	}

}

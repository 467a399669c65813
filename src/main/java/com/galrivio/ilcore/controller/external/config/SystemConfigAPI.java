/*
 * Serves read-only system configuration for a facility, either as a full list or as a single entry
 * chosen by id. Both handlers take facilityId from the class-level path and pass it, with the
 * optional locale, to the system configuration service. Each result is wrapped in a 200 response
 * marked no-cache. The undo flag is bound from configuration when the bean is created.
 */
package com.galrivio.ilcore.controller.external.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.config.SystemConfigListDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.CacheControl;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * These responses only feed the Swagger description; they do not change status codes.
 */
@ApiResponses({@ApiResponse(code = 400, message = "Request is not in correct format"),
        @ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
        @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
        @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
        @ApiResponse(code = 417, message = "Unexpected error"),
        @ApiResponse(code = 500, message = "Internal server error")})
@Api(tags = "Configuration")
@RestController
@RequestMapping("/fa/api/v1/config/facility/{facilityId:.*}/system")
public class SystemConfigAPI {

    @Autowired
    ISystemConfigurationService systemConfigService;

    // Bound from undo.enabled; when the property is absent, the default after the colon makes it
    // false.
    @Value("${undo.enabled:false}")
    private boolean undoEnabled;

    // Only this handler also admits requests through isLocalRequest(), so such a request can list
    // systems even when it would fail the access check. The by-id route below has no such
    // alternative.
    @ApiOperation("Get all systems data")
    @GetMapping(produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') or isLocalRequest()")
    public ResponseEntity<SystemConfigListDTO> getAllSystems(@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
                                                             @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(name = "locale", required = false) String locale) throws BaseException {
        // locale has no default here, unlike the shift endpoints, so it reaches the service as
        // null when the query parameter is omitted. CacheControl.noCache() adds Cache-Control:
        // no-cache, so a stored copy must be revalidated before reuse.
        return ResponseEntity.ok()
                .cacheControl(CacheControl.noCache())
                .body(systemConfigService.getAllConfiguredSystemsForUI(facilityId, locale));
    }

    // The :.* pattern lets systemId include dots, so an id such as a.b is matched whole rather
    // than split at the dot.
    @ApiOperation("Get system data by id")
    @GetMapping(value = "/{systemId:.*}", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public ResponseEntity<SystemConfigUIDTO> getSystemById(@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
                                                           @ApiParam(value = "The id of System", required = true) @PathVariable String systemId,
                                                           @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(name = "locale", required = false) String locale) throws BaseException {
        // Both path ids and the possibly null locale go to the service as received; any
        // BaseException it throws propagates out of the handler.
        return ResponseEntity.ok()
                .cacheControl(CacheControl.noCache())
                .body(systemConfigService.getSystemByIdForUI(facilityId, systemId, locale));
    }

}

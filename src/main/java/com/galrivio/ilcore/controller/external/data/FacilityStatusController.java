/*
 * Answers queries about a facility's current and past shifts and its current status, and reads and
 * updates RDT properties. Each handler forwards to one injected facility status service once
 * Spring Security has passed the route's expression. Routes without a facility in the path call
 * the same service methods with the fixed id "1". The update handler validates its JSON body
 * before the service sees it, and a separate cross-origin route serves RDT properties to local
 * requests.
 */
package com.galrivio.ilcore.controller.external.data;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;
import com.galrivio.as.models.enterprise.v1.FacilityStatusDTO;
import com.galrivio.il.commons.model.global.config.RDTPropertyRequestDTO;
import com.galrivio.ilcore.service.IFacilityStatusService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API to get details of current shift
 *
 */
@RestController
@RequestMapping("/fa/api/v1/facility")
@Api(tags = {"Data"})
public class FacilityStatusController {

    // This is the only collaborator for every handler here; the controller itself keeps no state
    // between requests.
    @Autowired
    private IFacilityStatusService service;

    // When locale is omitted, Spring supplies en_US, so the service never receives null for it on
    // this route.
    @GetMapping(value = "/{facilityId:.*}/currentShift", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public ShiftHistoryDTO getCurrentShift(@ApiParam(value = "The id of Facility", required = true)
                                           @PathVariable("facilityId") String facilityId,
                                           @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale",
                                                   required = false,
                                                   defaultValue = "en_US") String locale) {
        return service.getCurrentShift(facilityId, locale);
    }

    // This path has no leading slash, but Spring still joins it to the class prefix with one,
    // giving /fa/api/v1/facility/{facilityId}/status/current.
    @GetMapping(value = "{facilityId:.*}/status/current", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public FacilityStatusDTO getCurrentFacilityStatus(
            @ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale)
            throws BaseException {
        // Unlike the shift lookups, this handler declares BaseException, which propagates from the
        // service unchanged.
        return service.getCurrentStatus(facilityId, locale);
    }

    @GetMapping(value = "/currentShift", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public ShiftHistoryDTO getCurrentShift(@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale",
            required = false,
            defaultValue = "en_US") String locale) {
        // The facility-less route reuses the facility-scoped service call, passing the fixed id
        // "1" in place of a path value.
        return service.getCurrentShift("1", locale);
    }

    // Unlike the facility-scoped status route, this one has no isMqttEnabled() alternative, so
    // only the access check can grant entry.
    @GetMapping(value = "/status/current", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public FacilityStatusDTO getCurrentFacilityStatus(
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale)
            throws BaseException {
        // Like the facility-less shift route, this calls the same status lookup with the fixed id
        // "1".
        return service.getCurrentStatus("1", locale);
    }

    @GetMapping(value = "/{facilityId:.*}/shifts", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public List<ShiftHistoryDTO> getAllShifts(@ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
                                              @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale",
            required = false, defaultValue = "en_US") String locale) {
        // The list comes back in whatever order the service returns it; the controller neither
        // sorts nor filters it.
        return service.getAllShifts(facilityId, locale);
    }

    /**
     * Update RDT properties
     */
    @PutMapping(value = "/updateRDTProperty", consumes = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccess('CREATE_CONFIGURATION')")
    public ResponseEntity<Void> updateRDTProperty(@RequestHeader(value = "Authorization", required = true) String authorization,
                                                  @Valid @RequestBody RDTPropertyRequestDTO rdtPropertyDTO) throws BaseException {
        // @Valid runs bean validation on the body first, so a body that fails is rejected before
        // this call. The Authorization header is declared required, so a request without it never
        // reaches here.
        service.updateRDTProperty(rdtPropertyDTO);
        // Success is a bare 200 with no body; a BaseException from the service propagates instead
        // of this response.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Retrieves RDT properties
     */
    @GetMapping(value = "/rdtProperty", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
    public RDTPropertyRequestDTO getRDTPropertyForUI() throws BaseException {
        // This returns the same DTO type as the update body, but reads it through a different
        // service method from the one the cross-origin route uses.
        return service.getRDTPropertyUI();
    }

    /**
     * Retrieves RDT properties
     */
    @CrossOrigin
    @GetMapping(value = "/aap/rdtProperty", produces = {MediaType.APPLICATION_JSON_VALUE,
            MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("isLocalRequest()")
    public RDTPropertyRequestDTO getRDTPropertyAap() throws BaseException {
        // @CrossOrigin with no arguments lets browsers on any origin call this route, while
        // isLocalRequest() decides which requests are let through.
        return service.getRDTPropertyAap();
    }
}

/*
 * Serves a facility's current status as JSON over GET. It passes the facility id and locale to the
 * injected facility status service and returns that service's result unchanged, so any
 * BaseException from the service reaches the caller.
 */
package com.galrivio.ilcore.controller.v3;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.config.v2.FacilityStatusDTOV2;
import com.galrivio.ilcore.controller.BaseStatisticsController;
import com.galrivio.ilcore.service.IFacilityStatusService;

import io.swagger.annotations.ApiParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/fa/api/v3/facility")
public class FacilityStatusControllerV3 extends BaseStatisticsController {
    /**
     * Spring fills this field after construction, so a controller built directly with new has a
     * null service until one is injected.
     */
    @Autowired
    private IFacilityStatusService service;

    /**
     * The :.* pattern lets the facility id segment match any characters, dots included, up to
     * /status/current.
     */
    @GetMapping(value = "{facilityId:.*}/status/current", produces = {"application/json", "application/json;charset=UTF-8"})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public FacilityStatusDTOV2 getCurrentFacilityStatusForV3(
            @ApiParam(value = "The id of Facility", required = true) @PathVariable("facilityId") String facilityId,
            @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false, defaultValue = "en_US") String locale)
            throws BaseException
    {
        // An absent locale parameter arrives here as en_US because of the request parameter
        // default.
        return service.getCurrentStatusForV3(facilityId, locale);
    }
}

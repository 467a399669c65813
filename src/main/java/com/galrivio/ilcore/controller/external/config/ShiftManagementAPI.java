/*
 * Exposes read-only REST endpoints that return configured shifts, either for one facility or for
 * every facility at once. Each handler checks access through a Spring Security expression and then
 * hands straight off to the lazily resolved shift service, returning its result as JSON with no
 * further shaping here. The two handlers share a method name but bind to different paths, so
 * Spring chooses between them by URL alone.
 */
package com.galrivio.ilcore.controller.external.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.ilcore.service.IShiftService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * These response codes only feed the Swagger description of the API; they do not change the status
 * any handler actually returns.
 */
@ApiResponses({@ApiResponse(code = 400, message = "Request is not in correct format"),
        @ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
        @ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
        @ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
        @ApiResponse(code = 417, message = "Unexpected error"),
        @ApiResponse(code = 500, message = "Internal server error")})
@Api(tags = "Configuration")
@RestController
@RequestMapping("/fa/api/v1/config/facility")
public class ShiftManagementAPI {

    // @Lazy makes Spring inject a proxy that resolves the real service bean on first use, so
    // building this controller does not force the service to be created first.
    @Lazy
    @Autowired
    private IShiftService shiftService;

    /**
     * Retrieve all shift on requested facility
     *
     * @param facilityId Id of the facility
     * @param locale     Locale
     * @return set of all shift
     * @throws BaseException
     */
    @ApiOperation(value = "Get login privileges constants data")
    @GetMapping(value = "/{facilityId:.*}/shift", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public Set<ShiftDTO> getAllFacilityShifts(@ApiParam(value = "The id of Facility", required = true) @PathVariable String facilityId,
                                              @ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false,
                                                      defaultValue = "en_US") String locale) throws BaseException {
        // The :.* pattern on facilityId lets the id contain dots, which suffix matching could
        // otherwise cut off as an extension. The matched id goes to the service unchanged, and the
        // returned set is written out as a JSON array.
        return shiftService.getAllShiftsInFacility(facilityId);
    }

    /**
     * Retrieve all shift data of the facility
     *
     * @param locale Current configured locale
     * @return shifts of all the facilities
     */
    @ApiOperation("Get all facility shifts data")
    @GetMapping(value = "/shift", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.APPLICATION_JSON_UTF8_VALUE})
    @PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION') OR isMqttEnabled()")
    public Map<String, Set<ShiftDTO>> getAllFacilityShifts(@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false,
            defaultValue = "en_US") String locale) {
        // Access passes if either expression grants it. The map is serialised as a JSON object
        // exactly as the service builds it, with no filtering by facility here.
        return shiftService.getAllShifts();
    }
}

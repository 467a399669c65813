/*
 * Serves read-only REST endpoints for integrated application servers: the full list, one server by
 * name, and the subscribed list for a locale. Each endpoint delegates to the IIntegratedAppService
 * set through setIntegratedAppServerService and wraps the result in a 200 response; the list
 * responses also carry Cache-Control: no-cache. A single lookup that comes back empty is turned
 * into a ResourceNotFoundException.
 */
package com.galrivio.ilcore.controller.external.config;

import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidRequestException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.ilcore.service.config.IIntegratedAppService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.CacheControl;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Swagger documentation only: these annotations describe possible status codes to API readers and
 * do not map exceptions to codes themselves.
 */
@ApiResponses(value = { @ApiResponse(code = 400, message = "Request is not in correct format"),
		@ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
		@ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
		@ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
		@ApiResponse(code = 417, message = "Unexpected error"),
		@ApiResponse(code = 500, message = "Internal server error") })
@Api(tags = "Configuration")
@RestController
@RequestMapping("/fa/api/v1/config/integrated-app")
public class IntegratedAppServerAPI {

	// Used under this spelling throughout; filled only by the setter at the end of the class, so
	// it is null until Spring calls it.
	private IIntegratedAppService inegratAppService;

	@ApiOperation("Get all integrated application servers")
	@GetMapping(produces = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<List<IntegratedAppServerDTO>> getAllIntegratedAppServers(
			@RequestParam(value = "locale", required = false) String locale) {

		// Returns the service's full list marked no-cache, so clients revalidate before reusing
		// it.
		return ResponseEntity.ok().cacheControl(CacheControl.noCache()).body(inegratAppService.getAll());
	}

	@ApiOperation("Get integrated application server by id")
	@GetMapping(value = "/{appName}", produces = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<IntegratedAppServerDTO> getIntegratedAppServer(@PathVariable String appName,
			@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ResourceNotFoundException {

		IntegratedAppServerDTO appServerDTO = inegratAppService.getAppServer(appName);
		// For a DTO, ObjectUtils.isEmpty is true only when it is null, since it treats only
		// strings, arrays, collections, maps and Optionals as possibly empty; a null lookup
		// becomes a not-found error carrying the key integratedAppServerNotFound.
		if (ObjectUtils.isEmpty(appServerDTO)) {
			throw new ResourceNotFoundException("integratedAppServerNotFound");
		}
		// Sent without a Cache-Control header, unlike the two list endpoints.
		return ResponseEntity.ok(appServerDTO);
	}

	@GetMapping(value = "/subscribe-list", produces = { "application/json", "application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<List<IntegratedAppServerDTO>> getSubscribedIntegratedAppServer(
			@ApiParam(value = "Locale", defaultValue = "en_US") @RequestParam(value = "locale", required = false) String locale)
			throws ResourceNotFoundException, ApLoginInvalidRequestException {

		// Here the locale is passed to the service; the declared ApLoginInvalidRequestException
		// and ResourceNotFoundException come from that call and propagate unchanged.
		return ResponseEntity.ok().cacheControl(CacheControl.noCache())
				.body(inegratAppService.getSubscribedIntegratedAppServerList(locale));
	}

	/**
	 * Sets the integrated app server service.
	 *
	 * @param integratedAppServerService
	 *            Integrated App Server service
	 */
	@Autowired
	public void setIntegratedAppServerService(IIntegratedAppService integratedAppServerService) {
		// Spring calls this during bean setup because of @Autowired, and a test can call it to
		// supply its own service.
		this.inegratAppService = integratedAppServerService;
	}

}

/*
 * Serves facility-scoped REST endpoints that list, add, update and delete device types, handing
 * every operation to IDeviceService. Each write endpoint fills a ResponseDTO with a localized
 * success text from the "deviceTypes-ErrorTranslations" bundle and a code that mirrors the HTTP
 * status. Any exception, from the service or from the message lookup, becomes 412 Precondition
 * Failed. The optional locale parameter is passed through unchanged, possibly null, to both the
 * service and the message lookup.
 */
package com.galrivio.ilcore.controller.config;

import com.galrivio.ap.services.settings.dto.ResponseDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeCloneDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.v2.DeviceTypeDTOV2;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.config.IDeviceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * These response codes only document the API. The handlers below answer only 200, 201 or 412,
 * while 401 and 403 come from the security checks on each method.
 */
@ApiResponses(value = { @ApiResponse(code = 400, message = "Request is not in correct format"),
		@ApiResponse(code = 401, message = "Unauthorized"), @ApiResponse(code = 200, message = "Success"),
		@ApiResponse(code = 403, message = "Accessing the resource you were trying to reach is forbidden"),
		@ApiResponse(code = 404, message = "The resource you were trying to reach is not found"),
		@ApiResponse(code = 417, message = "Unexpected error"),
		@ApiResponse(code = 500, message = "Internal server error") })
@Api(tags = "Device Type Config API")
@RestController
@RequestMapping("/fa/api/v1/config/facility/{facilityId:.*}/deviceType")
public class DeviceTypeConfigController {
	// Reads the undo.enabled property and falls back to false when it is not configured.
	@Value("${undo.enabled:false}")
	private boolean undoEnabled;

	@Autowired
	private IDeviceService deviceService;

	@Autowired
	private ILocalizedMessagesService localizedMessagesService;

	private static final Logger LOG = LoggerFactory.getLogger(DeviceTypeConfigController.class);

	// Reads use hasAnyAccessOrGuest, a different rule from the hasAnyAccess checks on the write
	// endpoints.
	@GetMapping
	@PreAuthorize("hasAnyAccessOrGuest('READ_CONFIGURATION')")
	public ResponseEntity<List<DeviceTypeDTOV2>> getAllDeviceTypes(@PathVariable("facilityId") String facilityId,
			@RequestParam(value = "locale", required = false) String locale) {
		try {
			return ResponseEntity.ok(deviceService.getAllDeviceTypes(facilityId, locale));
		} catch (Exception exception) {
			// Unlike the write endpoints, this failure returns an empty body, so the caller gets
			// the 412 status without the exception message.
			return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
		}
	}

	// Both the bare and the charset-qualified JSON content types are accepted. The body is bound
	// as DeviceTypeCloneDTO rather than the DeviceTypeDTO that update uses, and a request without
	// an Authorization header fails binding before the method runs.
	@PostMapping(value = "/add", consumes = { MediaType.APPLICATION_JSON_VALUE,
			"application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccess('CREATE_CONFIGURATION')")
	public ResponseEntity<ResponseDTO> addNewDeviceType(@PathVariable("facilityId") String facilityId,
			@RequestHeader("Authorization") String authorization,
			@RequestBody DeviceTypeCloneDTO deviceTypeDTO,
			@RequestParam(value = "locale", required = false) String locale) {
		ResponseDTO responseDTO = new ResponseDTO();
		try {
			deviceService.addNewDeviceType(facilityId, deviceTypeDTO, locale);
			// The success message is looked up only after the service call returns. If the lookup
			// itself throws, the catch below still answers 412, even though the device type has
			// already been added.
			responseDTO
					.setMessage(localizedMessagesService.getLocalizedMessage("AddedDeviceTypeSuccess",
							"deviceTypes-ErrorTranslations", locale));
			responseDTO.setCode(HttpStatus.CREATED.toString());
			return ResponseEntity.status(HttpStatus.CREATED).body(responseDTO);
		} catch (Exception e) {
			// On any failure, the message carries the raw exception text, and the code holds the
			// same 412 status as the response.
			responseDTO.setMessage(e.getMessage());
			responseDTO.setCode(HttpStatus.PRECONDITION_FAILED.toString());
			return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(responseDTO);
		}
	}

	// deviceId is bound as an int, so a non-numeric path segment fails conversion before the
	// service is called.
	@PutMapping(value = "/{deviceId}/update", consumes = { MediaType.APPLICATION_JSON_VALUE,
			"application/json;charset=UTF-8" })
	@PreAuthorize("hasAnyAccess('CREATE_CONFIGURATION')")
	public ResponseEntity<ResponseDTO> updateDeviceType(@PathVariable("facilityId") String facilityId,
			@PathVariable int deviceId, @RequestHeader("Authorization") String authorization,
			@RequestBody DeviceTypeDTO dto, @RequestParam(value = "locale", required = false) String locale) {
		ResponseDTO responseDTO = new ResponseDTO();
		try {
			deviceService.updateDeviceType(facilityId, deviceId, dto, locale);
			responseDTO
					.setMessage(localizedMessagesService.getLocalizedMessage("updatedDeviceTypeSuccess",
							"deviceTypes-ErrorTranslations", locale));
			responseDTO.setCode(HttpStatus.OK.toString());
			return ResponseEntity.status(HttpStatus.OK).body(responseDTO);
		} catch (Exception e) {
			responseDTO.setMessage(e.getMessage());
			responseDTO.setCode(HttpStatus.PRECONDITION_FAILED.toString());
			return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(responseDTO);
		}
	}

	// Delete follows the same flow as update: on success it returns 200 with a localized message,
	// and any exception yields 412 with the exception text.
	@DeleteMapping("/{deviceId}/delete")
	@PreAuthorize("hasAnyAccess('DELETE_CONFIGURATION')")
	public ResponseEntity<ResponseDTO> deleteDeviceType(@PathVariable("facilityId") String facilityId,
			@PathVariable int deviceId, @RequestHeader("Authorization") String authorization,
			@RequestParam(value = "locale", required = false) String locale) {
		ResponseDTO responseDTO = new ResponseDTO();
		try {
			deviceService.deleteDeviceType(facilityId, deviceId, locale);
			responseDTO
					.setMessage(localizedMessagesService.getLocalizedMessage("deletedDeviceTypeSuccess",
							"deviceTypes-ErrorTranslations", locale));
			responseDTO.setCode(HttpStatus.OK.toString());
			return ResponseEntity.status(HttpStatus.OK).body(responseDTO);
		} catch (Exception e) {
			responseDTO.setMessage(e.getMessage());
			responseDTO.setCode(HttpStatus.PRECONDITION_FAILED.toString());
			return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(responseDTO);
		}
	}

}

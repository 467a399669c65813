/*
 * Serves REST endpoints for device-type error translations that are not scoped to a facility. They
 * list translations for all device types or for one, add, update and delete entries, report the
 * supported locales, and copy one device type's translations to others. Both list endpoints turn a
 * null or empty result into 404 with no body. The add, update and delete endpoints build their
 * reply with ResponseDTO.send from a status and a message, and on success that message is
 * localized from the "deviceTypes-ErrorTranslations" bundle. Each endpoint picks its own mapping
 * of exceptions to status codes.
 */
package com.galrivio.ilcore.controller.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.ap.services.settings.dto.ResponseDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeErrorTranslationDTO;
import com.galrivio.il.commons.util.CommonConstants;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.config.IDeviceTypeErrorTranslationService;

import io.swagger.annotations.Api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityExistsException;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags={"Device-Type-Error-Translation-Config"})
@RestController
@RequestMapping("/fa/api/v1/errorTranslation")
public class DeviceTypeErrorTranslationConfig {
	
	@Autowired
	private IDeviceTypeErrorTranslationService deviceTypeTranslationService;
	
	@Autowired
	private ILocalizedMessagesService localizedMessagesService;
	
	// The locale defaults to en_US when the parameter is absent. An empty list yields 404, not 200
	// with an empty array.
	@GetMapping
	public ResponseEntity<List<DeviceTypeErrorTranslationDTO>> getErrorTranslations(@RequestParam(defaultValue = "en_US") String locale) {
		List<DeviceTypeErrorTranslationDTO> translations = deviceTypeTranslationService
				.getAllDeviceTypeErrorTranslations(locale);

		ResponseEntity<List<DeviceTypeErrorTranslationDTO>> errorTranslationResponseEntity;
		if (translations != null && !translations.isEmpty()) {
			errorTranslationResponseEntity = new ResponseEntity<>(translations, HttpStatus.OK);
		} else {
			errorTranslationResponseEntity = new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		return errorTranslationResponseEntity;
	}

	// The query parameter here is named paramLocale, not locale, and deviceTypeId arrives as a
	// String, whereas the copy endpoint takes an Integer.
	@GetMapping(value = "/byDeviceTypeId")
	public ResponseEntity<List<DeviceTypeErrorTranslationDTO>> getErrorTranslationByDeviceTypeId(
			@RequestParam("deviceTypeId") String deviceTypeId,
			@RequestParam(defaultValue = "en_US") String paramLocale) throws BaseException {

		// This call is not wrapped in try/catch, so a BaseException propagates to Spring's
		// exception handling instead of producing a ResponseDTO.
		List<DeviceTypeErrorTranslationDTO> translation = deviceTypeTranslationService
				.getTranslationsByDeviceTypeId(deviceTypeId, paramLocale, false);

		ResponseEntity<List<DeviceTypeErrorTranslationDTO>> errorTranslationResponseEntity;
		if (translation != null && !translation.isEmpty()) {
			errorTranslationResponseEntity = new ResponseEntity<>(translation, HttpStatus.OK);
		} else {
			errorTranslationResponseEntity = new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		return errorTranslationResponseEntity;
	}
	
	/**
	 * Add Error Translation 
	 * @param requestDto
	 * @return ResponseEntity<ResponseDTO>
	 * @see ResponseEntity<ResponseDTO>
	 */
	@PostMapping
	public ResponseEntity<ResponseDTO> addErrorTranslation(@Valid @RequestBody DeviceTypeErrorTranslationDTO requestDto){
		// @Valid rejects a body that fails bean validation before this method runs.
		ResponseEntity<ResponseDTO> response;
		try {
			// EntityExistsException maps to 412 and any other exception to 500. The success
			// message uses the locale inside the DTO, because the endpoint has no locale
			// parameter.
			deviceTypeTranslationService.addDeviceTypeErrorTranslation(requestDto);
			String successMessage = localizedMessagesService.getLocalizedMessage(
					"errorTranslationAddMsg", "deviceTypes-ErrorTranslations",
					requestDto.getLocale());
			response = new ResponseDTO().send(HttpStatus.CREATED, successMessage);
		} catch (EntityExistsException e) {
			response = new ResponseDTO().send(HttpStatus.PRECONDITION_FAILED, e.getMessage());
		} catch (Exception e) {
			response = new ResponseDTO().send(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		return response;
	}

	/**
	 * Update Error Translation
	 * @param requestDto which contains errorTranslation data
	 * @return ResponseEntity<ResponseDTO>
	 * @see ResponseEntity<ResponseDTO>
	 */
	@PutMapping(value = "/update")
	public ResponseEntity<ResponseDTO> updateErrorTranslation(@Valid @RequestBody DeviceTypeErrorTranslationDTO requestDto) {
		ResponseEntity<ResponseDTO> response;
		try {
			// Update has no special case, so every failure, including a missing entry, is reported
			// as 500 with the exception text.
			deviceTypeTranslationService.updateDeviceTypeErrorTranslation(requestDto);
			String successMessage = localizedMessagesService.getLocalizedMessage("errorTranslationUpdateMsg",
					"deviceTypes-ErrorTranslations", requestDto.getLocale());
			response = new ResponseDTO().send(HttpStatus.OK, successMessage);
		} catch (Exception e) {
			response = new ResponseDTO().send(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		return response;
	}
	
	/**
	 * Delete Error Translation
	 * @param errorCode
	 * @param paramLocale locale of the success message
	 * @return ResponseEntity<ResponseDTO>
	 * @see ResponseEntity<ResponseDTO>
	 */
	@DeleteMapping("/delete/errorCode/{errorCode}/locale/{paramLocale}")
	public ResponseEntity<ResponseDTO> deleteErrorTranslation(@PathVariable String errorCode, @PathVariable String paramLocale) {
		ResponseEntity<ResponseDTO> response;
		try {
			// Deletion is keyed on errorCode alone. paramLocale only chooses the language of the
			// reply and plays no part in what is removed.
			deviceTypeTranslationService.deleteDeviceTypeErrorTranslationByErrorCode(errorCode);
			String successMessage = localizedMessagesService.getLocalizedMessage("errorTranslationDeleteMsg", "deviceTypes-ErrorTranslations", paramLocale);
			response = new ResponseDTO().send(HttpStatus.OK, successMessage);
		} catch (Exception e) {
			response = new ResponseDTO().send(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		return response;
	}
	
	@GetMapping("/locale")
	public ResponseEntity<Map<String, String>> getErrorTranslationLocale(){
		// Returns the CommonConstants.LOCALE_MAP constant as it is, with no lookup or filtering.
		return new ResponseEntity<>(CommonConstants.LOCALE_MAP, HttpStatus.OK);
	}
	
	/**
	 * Copy the Error Translations from Source Device Type Id to Target Device Type Id's which are in request body
	 * @param deviceTypeId
	 * @param copyToDeviceTypeIds
	 * @return ResponseEntity<String>
	 * @see ResponseEntity<String>
	 */

	@PostMapping(value = "/{deviceTypeId}/copy")
	public ResponseEntity<String> copyErrorTranslation(@PathVariable Integer deviceTypeId,
			@RequestBody Set<Integer> copyToDeviceTypeIds){
		// On success it returns 201 with no body. ParameterValidationException maps to 412 and
		// ResourceNotFoundException to 404, both with their messages. The generic catch must stay
		// last because it hides the cause behind a fixed text. The targets arrive as a JSON array
		// bound to a Set, so duplicate ids collapse to one.
		try {
			deviceTypeTranslationService.copyErrorTranslations(deviceTypeId, copyToDeviceTypeIds);
			return ResponseEntity.status(HttpStatus.CREATED).build();
		} catch (ParameterValidationException e) {
			return new ResponseEntity<>(e.getMessage(), HttpStatus.PRECONDITION_FAILED);
		} catch (ResourceNotFoundException e) {
			return new ResponseEntity<>(e.getMessage(), HttpStatus.NOT_FOUND);
		} catch (Exception e) {
			return new ResponseEntity<>("Something went wrong while copy the error translations", HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
}

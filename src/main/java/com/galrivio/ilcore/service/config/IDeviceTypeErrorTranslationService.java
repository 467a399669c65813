/*
 * Declares the error translation operations for device types: listing, adding, updating and
 * deleting single entries, plus bulk import, validation, cloning and copying between device types.
 * Device types are referred to by a String id in lookups and by an int or Integer id in import,
 * deletion, cloning and copying.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeErrorTranslationDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * {@link IDeviceTypeErrorTranslationService} provides device type error translation related operations
 *
 */
public interface IDeviceTypeErrorTranslationService {

	/**
	 * Takes only a locale, so the result is not narrowed to any one device type.
	 */
	List<DeviceTypeErrorTranslationDTO> getAllDeviceTypeErrorTranslations(String locale);

	void addDeviceTypeErrorTranslation(DeviceTypeErrorTranslationDTO deviceTypeErrorTranslationDTO)
			throws BaseException;

	/**
	 * Update DeviceType Error Translation
	 * 
	 * @param deviceTypeErrorTranslationDTO
	 * @throws BaseException : custom exception handled across whole application
	 */
	void updateDeviceTypeErrorTranslation(DeviceTypeErrorTranslationDTO deviceTypeErrorTranslationDTO)
			throws BaseException;

	/**
	 * Delete Error Translation
	 * 
	 * @param errCodeId
	 */
	void deleteDeviceTypeErrorTranslationByErrorCode(String errCodeId);

	/**
	 * Takes the device type id as a String, while the import, clone and copy methods take an
	 * Integer.
	 */
	List<DeviceTypeErrorTranslationDTO> getTranslationsByDeviceTypeId(String deviceTypeId, String locale,
			boolean isBackup) throws BaseException;

	/**
	 * Declares no checked exception, unlike addAlreadyExistDeviceTypeErrorTransByImport, which
	 * also takes a facility id and a user.
	 */
	void addDeviceTypeErrorTranslationByImport(List<DeviceTypeErrorTranslationDTO> deviceTypeErrorTranslationDTOS,
			Integer deviceTypeId);
	
	void addAlreadyExistDeviceTypeErrorTransByImport(String facilityId,
			List<DeviceTypeConfigImportDTO> deviceTypeConfigImports, String user) throws BaseException;

	/**
	 * Validates one import entry against a facility config and returns a String-to-Integer map.
	 */
	Map<String, Integer> validateDeviceTypeErrorTranslation(DeviceTypeConfigImportDTO deviceTypeConfigImportDTO,
			IFacilityConfig facilityConfig, boolean isChecked) throws BaseException;

	/**
	 * Takes a primitive int, so it cannot be called with a null id.
	 */
	void deleteDeviceTypeErrorTransByDeviceId(int deviceId);

	/**
	 * Entry point to save the ErrorTranslations for customized device types.
	 *
	 * @param deviceTypeId      : id of the customized device type
	 * @param cloneDeviceTypeId : id of the device type it is cloned from
	 */
	void cloneErrorTranslations(Integer deviceTypeId, Integer cloneDeviceTypeId, String locale) throws BaseException;

	/**
	 * Copies from one device type to a set of targets and declares the two specific exceptions
	 * instead of BaseException.
	 */
	void copyErrorTranslations(Integer fromDeviceTypeId, Set<Integer> toDeviceTypeIds)
			throws ParameterValidationException, ResourceNotFoundException;

}

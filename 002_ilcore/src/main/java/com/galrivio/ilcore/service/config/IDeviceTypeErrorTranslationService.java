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

	List<DeviceTypeErrorTranslationDTO> getAllDeviceTypeErrorTranslations(String deviceTypeId);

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

	List<DeviceTypeErrorTranslationDTO> getTranslationsByDeviceTypeId(String deviceTypeName, String locale,
			boolean imported) throws BaseException;

	void addDeviceTypeErrorTranslationByImport(List<DeviceTypeErrorTranslationDTO> deviceTypeErrorTranslationDTOS,
			Integer deviceTypeId);
	
	void addAlreadyExistDeviceTypeErrorTransByImport(String facilityId,
			List<DeviceTypeConfigImportDTO> deviceTypeConfigImports, String user) throws BaseException;

	Map<String, Integer> validateDeviceTypeErrorTranslation(DeviceTypeConfigImportDTO deviceTypeConfigImportDTO,
			IFacilityConfig facilityConfig, boolean isChecked) throws BaseException;

	void deleteDeviceTypeErrorTransByDeviceId(int deviceId);

	/**
	 * Entry point to save the ErrorTranslations for customized device types.
	 *
	 * @param originalDeviceTypeId            : DeviceTypeDTO's id.
	 * @param customizedDeviceTypeNameAndID   : id of the customized device type
	 */
	void cloneErrorTranslations(Integer originalDeviceTypeId, Integer customizedDeviceTypeNameAndID, String user) throws BaseException;

	void copyErrorTranslations(Integer fromDeviceTypeId, Set<Integer> toDeviceTypeIds)
			throws ParameterValidationException, ResourceNotFoundException;

}

/*
 * Declares the device and device type operations for a system within a facility: listing devices
 * in two shapes, adding, updating, deleting and copying them, and undoing each of those changes.
 * Most calls are scoped by a facility id and a system id, and the changes also carry the acting
 * user and usually a locale. Device types are handled per facility, one at a time by int id or in
 * bulk from an import list against an IFacilityConfig, and imported devices are checked through
 * validateDeviceBeforeImport. Each undo method takes the facility, system and device identifiers
 * of the change it names.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeCloneDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;
import com.galrivio.il.commons.model.global.config.v2.DeviceTypeDTOV2;
import com.galrivio.ilcore.visualization.model.config.DeviceInfoDTO;

import java.util.List;
import java.util.Set;

/***
 * {@link IDeviceService} provides device related operations
 */
public interface IDeviceService {

	/**
	 * Returns a Set, so devices equal under DeviceDTO's equals appear once; getDevicesForUI takes
	 * the same keys and returns DeviceUIDTO instead.
	 */
	Set<DeviceDTO> getDevices(String facilityId, String systemId, String locale) throws BaseException;
	
	Set<DeviceUIDTO> getDevicesForUI(String facilityId, String systemId, String locale) throws BaseException;

	/***
	 * Add a new device to an existing system
	 * 
	 * @param facilityId
	 * @param systemId
	 * @param deviceDTO : Contains all required details of a new device
	 * @param user      : Logged in user currently
	 * @return true if device got added successfully, else false
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	boolean addNewDevice(String facilityId, String systemId, DeviceDTO deviceDTO, String user, String locale) throws BaseException;

	/***
	 * Update Device details
	 * 
	 * @param facilityId
	 * @param systemId   : System Id
	 * @param deviceDTO  : Contains all updated details for the device
	 * @param deviceId
	 * @param user       : Logged in user currently
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	void updateDevice(String facilityId, String systemId, DeviceDTO deviceDTO, String deviceId, String user, String locale) throws BaseException;

	/**
	 * Unlike the add and update calls it takes no locale, while undoDelete does and also reports a
	 * boolean result.
	 */
	void deleteDevice(String facilityId, String systemId, String deviceId, String user) throws BaseException;

	/**
	 * Validate device names
	 * 
	 * @param deviceDTOs          : List of Devices to be imported
	 * @param systemConfigImportDTO
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	void validateDeviceBeforeImport(List<DeviceDTO> deviceDTOs, SystemConfigImportDTO systemConfigImportDTO,
			String locale) throws BaseException;

	/**
	 * Copies one source device onto each id in deviceIdsForCopy; undoCopyDevice takes such an id
	 * set back together with a previous system id.
	 */
	void copyDevice(String facilityId, String systemId, String sourceDeviceId, Set<String> deviceIdsForCopy, String user) throws BaseException;

	/**
	 * Save the detail of previous device
	 * 
	 * @param facilityId : Facility Id
	 * @param systemId   : System Id of the previous device
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	void savePreviousDevice(String facilityId, String systemId) throws BaseException;

	/**
	 * Undo Update Device
	 * 
	 * @param systemId : System Id
	 * @param deviceId : Current device
	 * @param locale   : locale
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	void undoUpdate(String facilityId, String systemId, String deviceId, String user, String locale) throws BaseException;

	/**
	 * Undo Delete Device
	 * 
	 * @param facilityId
	 * @param systemId   : System Id
	 * @param deviceId   : Current device
	 * @param locale     : locale
	 * @return boolean
	 * @throws BaseException currently its for custom exception used for whole
	 *                       application
	 */
	boolean undoDelete(String facilityId, String systemId, String deviceId, String user, String locale) throws BaseException;

	/**
	 * The only method here that takes loaded objects (an ISystemConfig, a device set and a
	 * StatisticDTO) instead of ids, and it returns nothing.
	 */
	void addStatisticsToDeviceDtoForUndo(ISystemConfig systemConfig, Set<DeviceDTO> devices, StatisticDTO statisticDTO)
			throws BaseException;

	/**
	 * Takes previousSystemId where the other methods take systemId.
	 */
	void undoCopyDevice(String facilityId, String previousSystemId, Set<String> deviceIdsToUndo, String user, String locale)
			throws BaseException;

	/**
	 * Identifies the device by deviceName instead of an id, and, like undoDelete, reports its
	 * outcome as a boolean.
	 */
	boolean undoAddNewDevice(String facilityId, String systemId, String deviceName, String user) throws BaseException;

	/**
	 * Get all audit details for the devices
	 * @param facilityId
	 * @param systemId
	 * @param locale
	 * @return Set<DeviceInfoDTO>
	 * @throws BaseException
	 */
	Set<DeviceInfoDTO> getDeviceInfo(String facilityId, String systemId, String locale) throws BaseException;

	/**
	 * This will add new device type 
	 * @param facilityId
	 * @param deviceType
	 */
	void addNewDeviceType(String facilityId, DeviceTypeCloneDTO deviceType, String locale) throws BaseException;

	/**
	 * Retrieves all device types defined in the system.
	 * 
	 * @param facilityId
	 * @return listed device types
	 */
	List<DeviceTypeDTOV2> getAllDeviceTypes(String facilityId, String locale) throws BaseException;

	/**
	 * Updates a device type based on the provided facility ID, device type ID, and
	 * input data.
	 * 
	 * @param facilityId
	 * @param deviceTypeId
	 * @param inputDevice
	 * @param locale
	 */
	void updateDeviceType(String facilityId, int deviceTypeId, DeviceTypeDTO inputDevice, String locale);

	/**
	 * Delete the device tpe based on facilityId and device type id
	 * @param facilityId
	 * @param deviceTypeId
	 * @param locale
	 */

	void deleteDeviceType(String facilityId, int deviceTypeId, String locale);

	/**
	 * Add the deviceType during configuration,based on device type
	 * from configuration file
	 * @param facilityConfig
	 * @param deviceTypeConfigImportDTOS
	 * @param locale
	 */
	void addNewDeviceTypesByImport(IFacilityConfig facilityConfig, List<DeviceTypeConfigImportDTO> deviceTypeConfigImportDTOS, String locale);
}

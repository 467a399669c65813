package com.galrivio.ilcore.dao.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;

/**
 * Adds, changes and removes the devices of a system configuration; storing the system is up to the
 * caller.
 */
public interface IDeviceConfigService {

	/**
	 * @param systemConfig the system
	 * @param device the new device
	 * @param authorization the caller's authorization header
	 * @throws BaseException when the device cannot be added
	 */
	void addDevice(ISystemConfig systemConfig, DeviceDTO device, String authorization) throws BaseException;

	/**
	 * @param systemConfig the system
	 * @param device the device with its id and new values
	 * @param authorization the caller's authorization header
	 * @throws BaseException when the device cannot be changed
	 */
	void updateDevice(ISystemConfig systemConfig, DeviceDTO device, String authorization) throws BaseException;

	/**
	 * @param systemConfig the system
	 * @param deviceId the device id
	 * @param authorization the caller's authorization header
	 * @return true when a device was removed
	 * @throws BaseException when the device cannot be removed
	 */
	boolean deleteDevice(ISystemConfig systemConfig, String deviceId, String authorization) throws BaseException;
}

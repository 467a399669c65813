package com.galrivio.ilcore.dao.service;

import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;

import java.util.Set;

/**
 * Builds and changes system configuration entities; storing them is up to the caller.
 */
public interface ISystemConfigService {

	/**
	 * @param systemConfigDTO the system
	 * @param isCreateForUndo true to keep the DTO's creation date
	 * @return a new, unsaved system
	 */
	ISystemConfig createSystem(SystemConfigDTO systemConfigDTO, Boolean isCreateForUndo);

	/**
	 * Copies the editable values of the DTO onto the system.
	 *
	 * @param systemConfig the system
	 * @param systemConfigDTO the new values
	 * @return the changed system
	 * @throws ParameterValidationException when the system cannot be changed
	 */
	ISystemConfig updateSystem(ISystemConfig systemConfig, SystemConfigDTO systemConfigDTO)
			throws ParameterValidationException;

	/**
	 * Replaces the image server devices of the system; empty or null removes them and the image
	 * server.
	 *
	 * @param systemConfig the system
	 * @param devices device ids
	 * @return the changed system
	 * @throws ParameterValidationException when the system cannot be changed
	 */
	ISystemConfig updateSystemImageServerDevices(ISystemConfig systemConfig, Set<String> devices)
			throws ParameterValidationException;

	/**
	 * Sets the image server of the system; null removes it.
	 *
	 * @param systemConfig the system
	 * @param imageServer the image server
	 * @return the changed system
	 * @throws ParameterValidationException when the system cannot be changed
	 */
	ISystemConfig updateSystemImageServer(ISystemConfig systemConfig, ImageServerDTO imageServer)
			throws ParameterValidationException;
}

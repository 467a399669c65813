package com.galrivio.ilcore.dao;

import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;

import java.util.List;
import java.util.Set;

/**
 * Stores and reads the system configurations.
 */
public interface ISystemConfigurationDao {

	/**
	 * @return every stored system
	 */
	List<ISystemConfig> getAllSystems();

	/**
	 * @param facilityId the facility id
	 * @param systemId the system id
	 * @return the system, or null when the facility has no such system
	 * @throws ParameterValidationException when an id is not a number
	 */
	ISystemConfig getSystemById(String facilityId, String systemId) throws ParameterValidationException;

	/**
	 * Inserts a new system.
	 *
	 * @param systemConfig the system
	 */
	void createSystem(ISystemConfig systemConfig);

	/**
	 * Inserts or updates a system with its devices, groups and statistics.
	 *
	 * @param systemConfig the system
	 */
	void storeSystem(ISystemConfig systemConfig);

	/**
	 * Updates a stored system.
	 *
	 * @param systemConfig the system
	 */
	void update(ISystemConfig systemConfig);

	/**
	 * Inserts or updates every system of the set.
	 *
	 * @param systemConfigs the systems
	 */
	void storeSystemList(Set<ISystemConfig> systemConfigs);

	/**
	 * Inserts the new and updates the stored systems of the set.
	 *
	 * @param systemConfigs the systems
	 */
	void storeOrUpdateSystemList(Set<ISystemConfig> systemConfigs);

	/**
	 * Deletes a system with its devices.
	 *
	 * @param facilityId the facility id
	 * @param systemId the system id
	 * @throws ParameterValidationException when an id is not a number
	 */
	void deleteSystem(String facilityId, String systemId) throws ParameterValidationException;
}

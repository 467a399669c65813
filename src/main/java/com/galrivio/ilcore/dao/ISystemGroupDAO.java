package com.galrivio.ilcore.dao;

import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;

import java.util.List;

/**
 * The Interface ISystemGroupDAO.
 */
public interface ISystemGroupDAO {
	
	/**
	 * Get all systems groups of a given facility.
	 * 
	 * @param facilityId the facility id.
	 * @return the list of system groups.
	 */
	<E extends ISystemGroupConfig> List<E> getAllSystemGroups(String facilityId);
	
	/**
	 * Add a new instance of system group.
	 * 
	 * @param systemGroup the system group to store.
	 * @return the stored system group instance.
	 */
	ISystemGroupConfig store(ISystemGroupConfig systemGroup);
	
	/**
	 * Update an existing {@link ISystemGroupConfig} instance. 
	 * 
	 * @param systemGroup the {@link ISystemGroupConfig} instance to update.
	 * @return updated instance.
	 */
	ISystemGroupConfig update(ISystemGroupConfig systemGroup);
	
	/**
	 * Delete an instance of system group by systemGroup id and by facilityId.
	 * 
	 * @param facilityId the facility id.
	 * @param id the system group id.
	 */
	void delete(String facilityId, String id);
	
	/**
	 * get System group instance by group Id and by facility id.
	 * @param facilityId the facility id.
	 * @param id the system group id.
	 * @return the system group instance.
	 */
	ISystemGroupConfig getById(String facilityId, String id);
	
	/**
	 * Get the system group of a given facility id by its name.
	 * @param facilityId the facility id.
	 * @param name the system group name.
	 * @return the system group instance.
	 */
	ISystemGroupConfig getByName(String facilityId, String name);

	/**
	 * Add one or more system-group rows
	 * 
	 * @param systemGroups list of system groups to add
	 */
	void addAll(List<ISystemGroupConfig> systemGroups);
	
	
	
}

package com.galrivio.ilcore.dao;

import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;

import java.util.List;

/**
 * The Interface ISystemGroupDAO.
 */
public interface ISystemGroupDAO {
	
	/**
	 * Get all systems groups of a given system.
	 * 
	 * @param systemId the systems id.
	 * @return the list of system groups.
	 */
	<E extends ISystemGroupConfig> List<E> getAllSystemGroups(String systemId);
	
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
	 * Delete an instance of system group by systemGroup id and by systemId.
	 * 
	 * @param systemId the system id.
	 * @param id the system group id.
	 */
	void delete(String systemId, String id);
	
	/**
	 * get System group instance by group Id and by system id.
	 * @param systemId the system id.
	 * @param id the system group id.
	 * @return the system group instance.
	 */
	ISystemGroupConfig getById(String systemId, String id);
	
	/**
	 * Get the system group of a given system id by its name.
	 * @param systemId the system id.
	 * @param name the system group name.
	 * @return the system group instance.
	 */
	ISystemGroupConfig getByName(String systemId, String name);

	/**
	 * Add one or more system-group rows
	 * 
	 * @param systemGroups list of system groups to add
	 */
	void addAll(List<ISystemGroupConfig> systemGroups);
	
	
	
}

package com.galrivio.ilcore.dao.service;

import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;

import java.util.List;

/**
 * Interface for System Groups service operations in common way
 */
public interface ISystemGroupsCommonService {
    /**
     * Get all system groups
     * @param facilityId - facility identifier
     * @return list of system groups
     */
    List<ISystemGroupConfig> getAll(String facilityId);

    /**
     * Saves system group to the database
     * @param systemGroup - system group to be added to the database
     * @return the stored system group
     */
    ISystemGroupConfig save(ISystemGroupConfig systemGroup);

    /**
     * Saves list of systemGroups to the database
     * @param systemGroups - list of system group
     */
    void saveAll(List<ISystemGroupConfig> systemGroups);

    /**
     * Updates SystemGroup in the database
     * @param systemGroup - system group to be update in the database
     * @return the updated systemGroup
     */
    ISystemGroupConfig update(ISystemGroupConfig systemGroup);

    /**
     * Delete SystemGroup from database
     * @param facilityId - facility id
     * @param systemGroupId - system group id
     */
    void delete(String facilityId, String systemGroupId);

    /**
     * Get system group from the database by id
     * @param facilityId - facility id
     * @param id System Group id
     * @return the selected SystemGroup
     */
    ISystemGroupConfig getById(String facilityId, String id);
}

package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ISystemGroupConfigurationCache - Interface for SystemGroupConfigurationCache
 */
public interface ISystemGroupConfigurationCache {

    /**
     * The parameter is a boxed Boolean, so the signature admits null, whereas
     * ISystemConfigurationCache.refreshCache takes a primitive boolean.
     */
    void refreshCache(Boolean shouldProcessSystemGroups);

    /**
     * Refresh a System group given the group id
     *
     * @param systemGroupId
     *          The system group id to be refreshed
     */
    void refreshSystemGroupConfig(String systemGroupId);

    /**
     * Delete a System group given the group id
     *
     * @param facilityId
     *          The id of the facility which is used to identify the facility
     * @param groupId
     *          The system group id to be deleted
     */
    void deleteGroup(String facilityId, String groupId) throws BaseException;

    /**
     * Save System Group in DB
     *
     * @param systemGroup
     *          The system group to be saved/updated
     */
    void saveSystemGroup(ISystemGroup systemGroup) throws BaseException;

    /**
     * Fetch all the System groups
     *
     * @return
     *      The list of all the System groups present in cache
     */
    List<ISystemGroup> getAllSystemGroups();

    /**
     * Fetch all the System groups
     *
     * @param locale
     *          The locale of the dates
     *
     * @return
     *      The list of all the System groups present in cache
     */
    List<SystemGroupDTO> getAllSystemGroupDtos(String locale);

    /**
     * Fetch a System Group
     *
     * @param groupId
     *          The group id to be used to fetch the respective system group
     * @param locale
     *          The locale of the dates
     * @return
     *      The system group fetched from the cache using the group id
     */
    SystemGroupDTO getSystemGroup(String groupId, String locale);

    /**
     * Fetch a System Group
     *
     * @param groupId
     *          The group id to be used to fetch the respective system group
     * @return
     *      The system group fetched from the cache using the group id
     */
    ISystemGroup getSystemGroup(String groupId);

    /**
     * Check if group name already exist in cache
     *
     * @param groupName
     *          The name of the group to be created
     * @return
     *      true if the group name exist in the cache, otherwise false
     */
    boolean isNameExist(String groupName);

    /**
     * Fetch a System group given the group name
     *
     * @param groupName
     *          The group name to be used to fetch the respective system group
     * @return
     *      The system group fetched from the cache using the group name
     */
    ISystemGroup getSystemGroupByName(String groupName);

    /**
     * Fetch the respective system names for a given group name
     *
     * @param groupName
     *          The group name to be used to fetch the respective system names
     * @return
     *      The set of system names for the group name
     */
    Set<String> getSystemNamesByGroupName(String groupName);

    /**
     * Update the system group when a system is created or updated
     *
     * @param systemConfig
     */
    void updateSystemGroup(ISystemConfig systemConfig) throws BaseException;

    /**
     * Fetch the list of system group with the respective system id
     *
     * @param systemId
     * @return
     */
    List<ISystemGroup> getSystemGroupBySystemId(String systemId);

    /**
     * Fetch the entire system group cache map object
     *
     * @return
     */
    Map getSystemGroupCache();

    /**
     * Fetch the system group for a given facility and group id
     *
     * @param groupid
     * @param locale
     * @return
     */
    SystemGroupDTO getSystemGroupDTO(String groupid, String locale);

    /**
     * Fetch all the system groups for a given facility id
     *
     * @param facilityId
     *          The id of the facility which is used to identify the facility
     * @return
     */
    List<SystemGroupDTO> getAllGroupsDTO(String facilityId, boolean isDuplicateCheckOn, String locale);

    /**
     * Fetch the count of the system type
     *
     * @param groupType
     *          The group type to be used to fetch the count
     * @return
     *      The system group count fetched from the cache using the group type
     */
    public int getSystemGroupTypeCount(String groupType);

    /**
     * Persist all the SystemGroup into DB
     *
     * @param systemGroups
     */
    void saveAllSystemGroup(List<ISystemGroup> systemGroups) throws BaseException;

    /**
     * This will clear both System group list cache and Live Count cache
     */
    void clearSystemGroupCache();

}

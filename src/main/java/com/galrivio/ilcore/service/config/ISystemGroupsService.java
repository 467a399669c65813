/*
 * Declares operations on system groups within a facility: listing, saving, updating and deleting
 * groups, adding, updating and removing their member systems, and undoing such changes. Most calls
 * take a facility id with a group id, but undoAdd takes a group name and getSystemGroupBySystemId
 * takes only a system id. savePreviousSystemGroup takes the same facility and group ids as
 * undoUpdate and undoDelete.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;

import java.util.List;
import java.util.Set;

public interface ISystemGroupsService {

    /**
     * This overload has no duplicate-check flag, and the three-argument getAll takes it explicitly.
     */
    List<SystemGroupDTO> getAll(String facilityId, String locale);

    List<SystemGroupDTO> getAll(String facilityId, boolean isDuplicateCheckOn, final String locale);

    /**
     * addDefaultGroups is passed straight to the implementation, while saveGroup takes no
     * such flag.
     */
    void save(SystemGroupDTO systemGroup, boolean addDefaultGroups) throws BaseException;

    /**
     * Takes the group DTO along with separate facility and group ids, rather than reading the
     * target only from the DTO.
     */
    void update(SystemGroupDTO systemGroup, String facilityId, String groupId) throws BaseException;

    void delete(String facilityId, String groupId) throws BaseException;

    Set<String> getAllSystemNameBySystemGroupId(String facilityId, String systemGroupId) throws BaseException;

    Set<String> getAllSystemIdsBySystemGroupId(String facilityId, String groupId) throws BaseException;

    void removeSystemFromGroup(String facilityId, String groupId, String systemId) throws BaseException;

    SystemGroupDTO getSystemGroupDTO(String facilityId, String groupId, final String locale);

    ISystemGroup getSystemGroup(String facilityID, String groupId);

    /**
     * The argument order here is facility, system, group, while removeSystemFromGroup takes
     * facility, group, system. All of them are strings, so a swapped call still compiles.
     */
    void addSystemToGroup(String facilityId, String systemId, String groupId) throws BaseException;

    void undoUpdate(String facilityId, String groupId) throws BaseException;

    /**
     * Keyed by group name rather than group id, unlike the other undo methods.
     */
    void undoAdd(String facilityId, String groupName) throws BaseException;

    void savePreviousSystemGroup(String facilityId, String groupId) throws BaseException;

    void undoDelete(String facilityId, String groupId) throws BaseException;

    void undoDeleteSystem(String facilityId, String groupId, String systemId) throws BaseException;

    List<SystemConfigSimplifiedDTO> getAvailableSystemsForGroup(String facilityId, boolean duplicateCheckEnabled, final String locale) throws BaseException;

    SystemGroupDTO getCommonStatistics (SystemGroupDTO systemGroupDTO, final String locale) throws BaseException;

    void updateSystemToGroup(String facilityId, String systemId, String groupId) throws BaseException;

    List<ISystemGroup> getSystemGroupBySystemId(String systemId);

    void saveGroup(SystemGroupDTO systemGroup) throws BaseException;

    void saveGroups(Set<SystemGroupDTO> systemGroups) throws BaseException;
}

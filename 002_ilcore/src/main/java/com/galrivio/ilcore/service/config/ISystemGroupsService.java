package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;

import java.util.List;
import java.util.Set;

/**
 * Every mutating method except getAll, getSystemGroup and getSystemGroupBySystemId declares
 * BaseException.
 */
public interface ISystemGroupsService {

    /**
     * This overload has no withStatistics flag, and the three-argument getAll takes it explicitly.
     */
    List<SystemGroupDTO> getAll(String facilityId, String locale);

    List<SystemGroupDTO> getAll(String facilityId, boolean withStatistics, final String locale);

    /**
     * ignoreSystemGroupExists is passed straight to the implementation, while saveGroup takes no
     * such flag.
     */
    void save(SystemGroupDTO systemGroup, boolean ignoreSystemGroupExists) throws BaseException;

    void update(SystemGroupDTO systemGroup, String facilityId, String groupId) throws BaseException;

    void delete(String facilityId, String groupId) throws BaseException;

    Set<String> getAllSystemNameBySystemGroupId(String facilityId, String systemGroupId) throws BaseException;

    Set<String> getAllSystemIdsBySystemGroupId(String facilityId, String groupId) throws BaseException;

    void removeSystemFromGroup(String facilityId, String groupId, String systemId) throws BaseException;

    SystemGroupDTO getSystemGroupDTO(String facilityId, String groupId, final String locale);

    ISystemGroup getSystemGroup(String facilityID, String groupName);

    void addSystemToGroup(String facilityId, String groupId, String systemId) throws BaseException;

    /**
     * The previous group is passed as a String rather than a DTO, and undoAdd, undoDelete and
     * savePreviousSystemGroup take it the same way.
     */
    void undoUpdate(String facilityId, String previousGroup) throws BaseException;

    void undoAdd(String facilityId, String previousGroup) throws BaseException;

    void savePreviousSystemGroup(String facilityId, String previousGroup) throws BaseException;

    void undoDelete(String facilityId, String previousGroupObj) throws BaseException;

    void undoDeleteSystem(String facilityId, String groupId, String systemName) throws BaseException;

    List<SystemConfigSimplifiedDTO> getAvailableSystemsForGroup(String facilityId, boolean withStatistics, final String locale) throws BaseException;

    SystemGroupDTO getCommonStatistics (SystemGroupDTO systemGroupDTO, final String locale) throws BaseException;

    void updateSystemToGroup(String facilityId, String groupId, String systemId) throws BaseException;

    List<ISystemGroup> getSystemGroupBySystemId(String systemName);

    void saveGroup(SystemGroupDTO systemGroup) throws BaseException;

    /**
     * The groups come as a Set, so groups that are equal under SystemGroupDTO.equals are passed
     * only once.
     */
    void saveGroups(Set<SystemGroupDTO> systemGroups) throws BaseException;
}

/*
 * Manages system groups: creating, updating and deleting them, moving systems in and out of them,
 * and restoring earlier states from an undo store. Groups are read and written through a group
 * cache service, system configurations are looked up in a second cache, and the convertor maps
 * DTOs to entities and back. Each validate-then-save pair, and each add or update of a system in a
 * group, runs inside one static lock. The two-system removal path saves a snapshot to the undo
 * service before deleting the group; the undo methods read snapshots back, reapply them through
 * update or save, and then drop the used entry. The convertor and validator arrive through setters
 * and must be injected before any converting or validating method runs.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.DataStoreException;
import com.galrivio.ap.global.exception.ResourceAlreadyExistException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.exception.SystemGroupDoesNotContainSystemException;
import com.galrivio.il.commons.exception.SystemGroupNotExistException;
import com.galrivio.il.commons.exception.SystemGroupValidationException;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemGroup;
import com.galrivio.ilcore.service.IUndoService;
import com.galrivio.ilcore.util.SystemGroupUtil;
import com.galrivio.ilcore.util.convertor.SystemGroupConvertor;
import com.galrivio.ilcore.util.validators.SystemGroupValidator;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * ISystemGroup related cRUD operations are surfaced via this Service
 * <p/>
 */

@Service
public class SystemGroupsService implements ISystemGroupsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemGroupsService.class);
    private static final String SYSTEM_GROUP_NOT_FOUND = "System Group with SystemGroupId %s does not exist.";
    /**
     * Static, so it is shared by every instance; it keeps a validator check and the write that
     * depends on it from interleaving with another locked write. Java intrinsic locks are
     * reentrant, so addSystemToGroup can reach createSystemGroup through undoDelete while it
     * already holds this lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Injected through setConverter rather than on the field; it converts group DTOs to entities
     * and entities back to DTOs for a locale.
     */
    private SystemGroupConvertor convertor;

    @Autowired
    private ISystemGroupConfigurationCache cacheService;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    private SystemGroupValidator validator;

    @Autowired
    private IUndoService undoService;

    /**
     * Defaults to true when the property is absent; while it is true, getAvailableSystemsForGroup
     * returns an empty list whenever duplicate checking is requested.
     */
    @Value("${redundant.feature.disable:true}")
    private Boolean isRedundantFeatureDisable;

    @Override
    public List<SystemGroupDTO> getAll(String facilityId, String locale) {
        return cacheService.getAllSystemGroupDtos(locale);
    }

    /**
     * getAvailableSystemsForGroup calls this with both flag values to collect the systems that are
     * already assigned.
     */
    public List<SystemGroupDTO> getAll(String facilityId, boolean isDuplicateCheckOn, String locale) {
        return cacheService.getAllGroupsDTO(facilityId, isDuplicateCheckOn, locale);
    }

    @Override
    public SystemGroupDTO getSystemGroupDTO(final String facility, final String systemGroupId, final String locale) {
        // Returns whatever the convertor yields for the cached group; savePreviousSystemGroup
        // treats a null result as a missing group.
        return convertor.convert(cacheService.getSystemGroup(systemGroupId), locale);
    }

    public ISystemGroup getSystemGroup(final String facilityId, final String systemGroupId) {
        return cacheService.getSystemGroup(systemGroupId);
    }

    /**
     * Creates ISystemGroup like system group based on the parameters supplied. With default groups requested,
     * the known systems are split alternately into an in-bound and an out-bound group.
     *
     * @param systemGroupDTO contains details of group to be saved.
     * @throws BaseException thrown in case persisting operation fails.
     */
    @Override
    public void save(SystemGroupDTO systemGroupDTO, final boolean addDefaultGroups) throws BaseException {
        // Clearing the id makes every call create a new group, so undoDelete, which goes through
        // here, stores its snapshot without the old id.
        systemGroupDTO.setSystemGroupId(null);
        if (addDefaultGroups) {
            final List<ISystemConfig> systems = systemConfigCache.getAllSystems();
            // With no known systems, nothing is created at all, not even empty default groups.
            if (!CollectionUtils.isEmpty(systems)) {
                final List<SystemConfigSimplifiedDTO> inboundSysConfigs = new ArrayList<>();
                final List<SystemConfigSimplifiedDTO> outboundSysConfigs = new ArrayList<>();
                SystemConfigSimplifiedDTO systemDto = null;
                int count = 0;
                for (ISystemConfig system : systems) {
                    systemDto = new SystemConfigSimplifiedDTO(system.getSystemId(),
                            system.getSystemName(), system.getSystemLabel());
                    // The counter is raised before the parity test, so the first system goes
                    // out-bound and the second in-bound. With five systems, out-bound gets the
                    // first, third and fifth and in-bound gets the second and fourth.
                    count++;
                    if ((count % 2) == 0)
                        inboundSysConfigs.add(systemDto);
                    else
                        outboundSysConfigs.add(systemDto);
                }

                // The same DTO is renamed and refilled for the second group, so the in-bound group
                // must be converted and stored before these fields are overwritten; facility, type
                // and the other fields are shared by both groups.
                systemGroupDTO.setSystemGroupName("In-Bound Systems");
                systemGroupDTO.setSystems(inboundSysConfigs);
                // Because the id was cleared above, getCommonStatistics takes its branch without a
                // group id, adds the statistics common to the listed systems and returns the same
                // object.
                systemGroupDTO = getCommonStatistics(systemGroupDTO, "en_US");
                createSystemGroup(systemGroupDTO, addDefaultGroups);

                systemGroupDTO.setSystemGroupName("Out-Bound Systems");
                systemGroupDTO.setSystems(outboundSysConfigs);
                systemGroupDTO = getCommonStatistics(systemGroupDTO, "en_US");
                createSystemGroup(systemGroupDTO, addDefaultGroups);
            }
        } else
            createSystemGroup(systemGroupDTO, addDefaultGroups);
    }

    /**
     * Validates and stores ISystemGroup like system group based on the parameters supplied.
     *
     * @param systemGroupDTO contains details of group to be saved.
     * @throws BaseException thrown in case persisting operation fails.
     */
    private void createSystemGroup(final SystemGroupDTO systemGroupDTO, final boolean addDefaultGroups) throws BaseException {
        synchronized (LOCK) {
            validator.validate(systemGroupDTO, addDefaultGroups);
            cacheService.saveSystemGroup(convertor.convert(systemGroupDTO));
        }
    }

    /**
     * Creates ISystemGroup like system group based on the parameters supplied, without validation.
     *
     * @param systemGroupDTO contains details of group to be saved.
     * @throws BaseException thrown in case persisting operation fails.
     */
    @Override
    public void saveGroup(final SystemGroupDTO systemGroupDTO) throws BaseException {
        // Unlike save, no validator runs here; only the cache write is taken under the lock.
        systemGroupDTO.setSystemGroupId(null);
        SystemGroup systemGroup = new SystemGroup();
        systemGroup.setFacilityId(systemGroupDTO.getFacilityId());
        systemGroup.setGroupType(systemGroupDTO.getGroupType());
        systemGroup.setSystemGroupName(systemGroupDTO.getSystemGroupName());
        // These are two separate Instant.now calls, so the added and modified times can differ
        // slightly.
        systemGroup.setDateAdded(Instant.now());
        systemGroup.setDateModified(Instant.now());
        systemGroup.setDuplicateCheck(systemGroupDTO.isDuplicateCheck());

        if (!ObjectUtils.isEmpty(systemGroupDTO.getSystems())) {
            systemGroup.getSystemEntities().forEach(ISystemConfig::initSystemGroups);
            // Collectors.toMap throws IllegalStateException if two entries share a system id, and
            // NullPointerException if a system name is null.
            systemGroup.setAssignedSystems(systemGroupDTO.getSystems().stream()
                    .collect(Collectors.toMap(SystemConfigSimplifiedDTO::getSystemId, SystemConfigSimplifiedDTO::getSystemName)));
        }
        synchronized (LOCK) {
            cacheService.saveSystemGroup(systemGroup);
        }
    }

    /**
     * Unlike saveGroup, the converted groups carry no systems and are stored in one bulk call,
     * without the lock or the validator.
     */
    public void saveGroups(final Set<SystemGroupDTO> systemGroupList) throws BaseException {
        cacheService.saveAllSystemGroup(convertSystemGroupDtoToSystemGroup(systemGroupList));
    }

    private List<com.galrivio.il.commons.dao.entity.config.ISystemGroup> convertSystemGroupDtoToSystemGroup
            (Set<SystemGroupDTO> systemGroupList) {
        final List<com.galrivio.il.commons.dao.entity.config.ISystemGroup> groupList = new ArrayList<>();
        for (SystemGroupDTO systemGroupDTO : systemGroupList) {
            // This changes the caller's DTOs: each one comes back with its id cleared.
            systemGroupDTO.setSystemGroupId(null);
            SystemGroup systemGroup = new SystemGroup();
            systemGroup.setFacilityId(systemGroupDTO.getFacilityId());
            systemGroup.setGroupType(systemGroupDTO.getGroupType());
            systemGroup.setSystemGroupName(systemGroupDTO.getSystemGroupName());
            systemGroup.setDateAdded(Instant.now());
            systemGroup.setDateModified(Instant.now());
            systemGroup.setDuplicateCheck(systemGroupDTO.isDuplicateCheck());
            groupList.add(systemGroup);
        }
        return groupList;
    }

    public void undoAdd(String facilityId, String systemGroupName) throws BaseException {
        // Searches every cached group, not only this facility's, and takes the first whose name
        // matches ignoring case; a null name argument throws NullPointerException.
        ISystemGroup iSystemGroup = cacheService.getAllSystemGroups().stream()
                .filter(group -> systemGroupName.equalsIgnoreCase(group.getSystemGroupName()))
                .findFirst().orElse(null);
        if (ObjectUtils.isEmpty(iSystemGroup)) {
            throw new ResourceNotFoundException("systemGroup is not found in cacheService with name= " + systemGroupName);
        }
        delete(facilityId, iSystemGroup.getSystemGroupId());
    }

    public void savePreviousSystemGroup(final String facilityId, final String systemGroupId) throws BaseException {
        // The locale is null because the DTO is only stored as an undo snapshot.
        SystemGroupDTO systemGroupDTO = this.getSystemGroupDTO(facilityId, systemGroupId, null);

        if (systemGroupDTO == null)
            throw new SystemGroupNotExistException(String.format(SYSTEM_GROUP_NOT_FOUND, systemGroupId));

        String objectName = "systemGroup";
        try {
            // Stored under the fixed object name systemGroup, which undoUpdate and undoDelete read
            // back.
            undoService.saveObject(objectName, systemGroupDTO, facilityId, null);
        } catch (Exception ex) {
            LOGGER.error("Error in saving previous object={}, Error={}", objectName, ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
            // Any failure is rethrown as DataStoreException after the message is logged at error
            // level and the stack trace at debug level.
            throw new DataStoreException("could not save previous system group for undo");
        }
    }

    /**
     * Updates the existing ISystemGroup details with the parameters supplied.
     *
     * @param systemGroupDTO the details of ISystemGroup like detailsto be updated.
     * @throws BaseException thrown in case persisting operation fails.
     */
    @Override
    public void update(final SystemGroupDTO systemGroupDTO, final String facilityId, final String systemGroupId) throws BaseException {
        // An empty id in the body is allowed and the path id applies; a non-empty id must match
        // the path id exactly, case included.
        if (!StringUtils.isEmpty(systemGroupDTO.getSystemGroupId()) && !systemGroupId.equals(systemGroupDTO.getSystemGroupId())) {
            throw new SystemGroupValidationException("the system group id in url is different from the passing system group id");
        }

        // Groups whose type is not CONVENTIONAL, compared ignoring case, are rejected only when
        // they hold more than two systems; a null type or a null system list throws
        // NullPointerException.
        if (!systemGroupDTO.getGroupType().equalsIgnoreCase("CONVENTIONAL") && systemGroupDTO.getSystems().size() > 2) {
            throw new SystemGroupValidationException("the system group of type " + systemGroupDTO.getGroupType() +
                    " cannot be modified : only groupName and Statistic Thresholds can be editable for this type ");
        }

        synchronized (LOCK) {
            // Validated as a non-default group, then converted and stored as one locked step.
            validator.validate(systemGroupDTO, false);
            cacheService.saveSystemGroup(convertor.convert(systemGroupDTO));
        }
    }

    public void undoUpdate(String facilityId, String systemGroupId) throws BaseException {
        Map<Short, SystemGroupDTO> response = null;
        String objectName = "systemGroup";
        try {
            // A failure here is only logged; response then stays null and the method ends in
            // ResourceNotFoundException below.
            response = undoService.getObjectList(objectName, SystemGroupDTO.class, facilityId, null);
        } catch (Exception ex) {
            LOGGER.error("Error getting previous object, exception={}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }

        SystemGroupDTO systemGroupDTO = null;
        // orElse(systemGroupDTO) yields null because the variable is still null at this point, so
        // a missing snapshot falls to the else branch. When several snapshots match, the one
        // picked depends on the map's iteration order.
        if (response != null && (systemGroupDTO = response
                .values()
                .stream()
                .filter(group -> (systemGroupId.equalsIgnoreCase(group.getSystemGroupId())))
                .findFirst()
                .orElse(systemGroupDTO)) != null) {
            // The group is updated before its snapshot is removed, so if update throws, the
            // snapshot is still available for another attempt.
            update(systemGroupDTO, facilityId, systemGroupId);
            final SystemGroupDTO restored = systemGroupDTO;
            // The key is found by identity with the restored value, which came from this map, so
            // get cannot fail here.
            final Short objectId = response.entrySet().stream().filter(entry -> entry.getValue() == restored).findFirst().get().getKey();
            undoService.deleteObject(objectId);
        } else {
            throw new ResourceNotFoundException("could not find the systemGroupDTO from undo history");
        }
    }

    /**
     * @param systemGroupId identifies the system group that needs to be deleted
     */
    public void delete(final String facilityId, final String systemGroupId) throws BaseException {
        // Deletes straight from the cache without saving an undo snapshot; undoAdd also ends here.
        cacheService.deleteGroup(facilityId, systemGroupId);
    }

    public void undoDelete(String facilityId, String systemGroupId) throws BaseException {
        Map<Short, SystemGroupDTO> response = null;
        String objectName = "systemGroup";
        try {
            response = undoService.getObjectList(objectName, SystemGroupDTO.class, facilityId, null);
        } catch (Exception ex) {
            LOGGER.error("Error getting previous object, exception={}", ex.getMessage());
            LOGGER.debug(ex.getMessage(), ex);
        }

        // The latest undo entry of the requested group is restored.
        final Map.Entry<Short, SystemGroupDTO> entry = response == null ? null : response.entrySet().stream()
                .filter(e -> systemGroupId.equalsIgnoreCase(e.getValue().getSystemGroupId())).findFirst().orElse(null);
        if (entry == null) {
            throw new ResourceNotFoundException("could not found the systemConfig from undo history");
        }
        // The snapshot goes through save with default groups off, so it is validated and its id is
        // cleared before it is stored.
        SystemGroupDTO systemGroupDTO = entry.getValue();
        this.save(systemGroupDTO, false);
        final Short objectId = entry.getKey();
        // The undo entry is removed only after the save has succeeded.
        undoService.deleteObject(objectId);
    }

    @Override
    public Set<String> getAllSystemNameBySystemGroupId(String facilityId, String systemGroupId) throws BaseException {
        Set<String> result = new HashSet<String>();
        if (cacheService.getSystemGroup(systemGroupId) != null) {
            Set<String> systemIds = cacheService.getSystemGroup(systemGroupId).getSystems();
            if (!ObjectUtils.isEmpty(systemIds)) {
                for (String systemId : systemIds) {
                    // Each id is resolved in the system cache, and a lookup failure aborts the
                    // whole call; systems with equal names collapse into one set entry.
                    result.add(systemConfigCache.getSystemById(facilityId, systemId).getSystemName());
                }
            }
            return result;
        } else
            throw new SystemGroupNotExistException(String.format(SYSTEM_GROUP_NOT_FOUND, systemGroupId));
    }

    public Set<String> getAllSystemIdsBySystemGroupId(String facilityId, String systemGroupId) throws BaseException {
        if (cacheService.getSystemGroup(systemGroupId) != null)
            return cacheService.getSystemGroup(systemGroupId).getSystems();
        else
            throw new SystemGroupNotExistException(String.format(SYSTEM_GROUP_NOT_FOUND, systemGroupId));
    }

    @Override
    public void removeSystemFromGroup(String facilityId, String systemGroupId, String systemId) throws BaseException {
        LOGGER.info("removeSystemFromGroup(): begins");
        // The cached group is cast to ISystemGroupConfig to reach removeSystem; a group of another
        // type would raise ClassCastException.
        final ISystemGroupConfig systemGroup = (ISystemGroupConfig) cacheService.getSystemGroup(systemGroupId);
        if (systemGroup == null) {
            throw new SystemGroupNotExistException(String.format(SYSTEM_GROUP_NOT_FOUND, systemGroupId));
        } else if (systemGroup.getSystems().size() == 2 && systemGroup.getSystems().contains(systemId)) {
            // a group of two systems is kept for undo and deleted as a whole instead of shrinking to one system
            savePreviousSystemGroup(facilityId, systemGroupId);
            cacheService.deleteGroup(facilityId, systemGroupId);
        } else {
            // Removing B from {A, B, C} saves {A, C}; removing A from {A} saves an empty group and
            // then deletes it. Unlike the two-system case, neither path stores an undo snapshot.
            if (systemGroup.removeSystem(systemId)) {
                // The system's own link to the group is dropped before the group is saved; if the
                // system cannot be found, the save below is skipped.
                deleteSystemGroupFromSystem(facilityId, systemGroup, systemId);
                cacheService.saveSystemGroup(systemGroup);
                if (ObjectUtils.isEmpty(systemGroup.getSystems())) {
                    cacheService.deleteGroup(facilityId, systemGroupId);
                }
            } else {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("the system group with id {} does not contain system with id {} ", systemGroupId, systemId);
                }
                throw new SystemGroupDoesNotContainSystemException("the system group " + systemGroup.getSystemGroupName()
                        + " does not contain system with id " + systemId);
            }
        }
    }

    private void deleteSystemGroupFromSystem(String facilityId, ISystemGroupConfig systemGroup, String systemId)
            throws ResourceNotFoundException {
        try {
            // Any BaseException from the lookup is logged with its stack trace and reported as
            // ResourceNotFoundException.
            final ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId, systemId);
            systemConfig.remove(systemGroup);
        } catch (BaseException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("the system with id {} cannot be found when removing it from system group", systemId, e);
            }
            throw new ResourceNotFoundException(String.format("the system with id %s not found", systemId));
        }
    }

    public void undoDeleteSystem(String facilityId, String systemGroupId, String systemId) throws BaseException {
        // The argument order differs: addSystemToGroup takes the system id before the group id.
        addSystemToGroup(facilityId, systemId, systemGroupId);
    }

    @Override
    public void addSystemToGroup(String facilityId, String systemId, String systemGroupId) throws BaseException {
        synchronized (LOCK) {
            ISystemGroupConfig systemGroup = (ISystemGroupConfig) cacheService.getSystemGroup(systemGroupId);
            if (systemGroup == null) {
                // A missing group is restored with undoDelete and nothing more is added. A
                // snapshot taken by removeSystemFromGroup's two-system path still lists the
                // removed system, so restoring it brings that system back.
                try {
                    undoDelete(facilityId, systemGroupId);
                    return;
                } catch (Exception e) {
                    // Any failure of the restore, a missing snapshot included, is reported as a
                    // missing group.
                    throw new SystemGroupNotExistException("the system group with id " + systemGroupId + " does not exist!");
                }
            } else {
                // The system is looked up before the duplicate check, so an unknown system fails
                // even when it would also be a duplicate.
                ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId, systemId);
                if (systemGroup.getSystems().contains(systemId)) {
                    throw new ResourceAlreadyExistException("the system group with id " + systemGroupId + " already existing in system with id " + systemId);
                } else {
                    // Both sides of the link are set, and the system config, not the group, is
                    // what gets passed to the cache update.
                    systemGroup.add(systemConfig);
                    systemConfig.add(systemGroup);
                    cacheService.updateSystemGroup(systemConfig);
                }
            }
        }
    }

    @Override
    public void updateSystemToGroup(String facilityId, String systemId, String systemGroupId) throws BaseException {
        synchronized (LOCK) {
            ISystemGroupConfig systemGroup = (ISystemGroupConfig) cacheService.getSystemGroup(systemGroupId);
            if (systemGroup == null) {
                throw new SystemGroupNotExistException("the system group with id " + systemGroupId + " does not exist!");
            } else {
                ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId, systemId);
                // The system must exist and already belong to the group; add is then called with
                // the freshly looked-up config and the group is saved.
                if (ObjectUtils.isEmpty(systemConfig) || !systemGroup.getSystems().contains(systemId)) {
                    throw new ResourceNotFoundException("the system group with id " + systemGroupId + " does not contain system with id " + systemId);
                } else {
                    systemGroup.add(systemConfig);
                    cacheService.saveSystemGroup(systemGroup);
                }
            }
        }
    }

    @Override
    public List<SystemConfigSimplifiedDTO> getAvailableSystemsForGroup(String facilityId, boolean duplicateCheckEnabled, String locale) throws BaseException {
        List<SystemConfigSimplifiedDTO> availableSystems = new ArrayList<>();
        List<SystemConfigUIDTO> allSystems = systemConfigCache.getSystemConfigUIDTOList(facilityId, locale);
        List<SystemConfigSimplifiedDTO> assignedSystems = new ArrayList<>();
        // Systems in groups returned with the flag set to true are excluded in every case.
        getAll(facilityId, true, null).forEach(systemGroupDTO -> assignedSystems.addAll(systemGroupDTO.getSystems()));
        if (duplicateCheckEnabled) {
            // With the property at its default of true, a request with duplicate checking returns
            // an empty list without listing any systems.
            if (isRedundantFeatureDisable) {
                return availableSystems;
            } else {
                // Otherwise, systems in groups returned with the flag set to false are excluded
                // too.
                getAll(facilityId, false, null).forEach(systemGroupDTO -> assignedSystems.addAll(systemGroupDTO.getSystems()));
            }
        }

        int systemIndex = 0;
        // systemIndex advances inside the last get, after the id, label and name of the same
        // system have been copied.
        while (systemIndex < allSystems.size()) {
            SystemConfigSimplifiedDTO systemConfigSimplifiedDTO = new SystemConfigSimplifiedDTO();
            systemConfigSimplifiedDTO.setSystemId(allSystems.get(systemIndex).getSystemId());
            systemConfigSimplifiedDTO.setSystemLabel(allSystems.get(systemIndex).getSystemLabel());
            systemConfigSimplifiedDTO.setSystemName(allSystems.get(systemIndex++).getSystemName());
            availableSystems.add(systemConfigSimplifiedDTO);
        }

        // removeAll matches by SystemConfigSimplifiedDTO.equals; with systems A, B and C, where
        // only B is in a group, A and C remain.
        availableSystems.removeAll(assignedSystems);
        // Sorted by system name; a null name throws NullPointerException.
        availableSystems.sort((systemObj1, systemObj2) -> systemObj1.getSystemName().compareTo(systemObj2.getSystemName()));
        return availableSystems;
    }

    public SystemGroupDTO getCommonStatistics(SystemGroupDTO systemGroupDto, String locale) throws BaseException {
        final List<SystemConfigSimplifiedDTO> systems = systemGroupDto.getSystems();
        final Set<ISystemConfig> systemSet = new HashSet<>();
        for (SystemConfigSimplifiedDTO system : systems) {
            try {
                // Each system is looked up under the fixed facility id string 1. Systems that fail
                // the lookup are skipped with a debug log, so they add nothing to the common
                // statistics.
                systemSet.add(systemConfigCache.getSystemById("1", system.getSystemId()));
            } catch (Exception e) {
                LOGGER.debug(e.getMessage(), e);
            }
        }
        // With a group id, the group must exist in the cache for the given locale, and the
        // statistics are worked out on an entity rather than on the DTO.
        if (!ObjectUtils.isEmpty(systemGroupDto.getSystemGroupId())) {
            final String groupId = systemGroupDto.getSystemGroupId();
            final SystemGroupDTO systemGroup = cacheService.getSystemGroup(groupId, locale);
            if (ObjectUtils.isEmpty(systemGroup)) {
                throw new SystemGroupNotExistException("SystemGroup does Not Exists with Id: " + systemGroupDto.getSystemGroupId());
            }
            // The caller's DTO keeps this cleared id; only the returned DTO gets the id back
            // below.
            systemGroupDto.setSystemGroupId(null);
            final ISystemGroupConfig systemGroupConfig =
                    (ISystemGroupConfig) convertor.convert(systemGroupDto);
            // The entity's systems are replaced with the ones resolved above before the common
            // statistics are determined.
            systemGroupConfig.clearSystemEntities();
            for (ISystemConfig system : systemSet) {
                systemGroupConfig.add(system);
            }
            SystemGroupUtil.determineCommonStatistics(systemGroupConfig);
            // Converted back with a null locale, so this branch returns a new DTO object.
            systemGroupDto = convertor.convert(systemGroupConfig, null);
            systemGroupDto.setSystemGroupId(groupId);
            return systemGroupDto;
        }
        final Map<String, Map<String, IStatisticConfig>> commonStatistics =
                SystemGroupUtil.getCommonStatistics(systemSet);
        // Without a group id, statistics are copied onto the passed DTO only when some are common,
        // and that same object is returned.
        if (!(ObjectUtils.isEmpty(commonStatistics))) {
            convertor.convertStatistics(systemGroupDto, commonStatistics);
        }
        return systemGroupDto;
    }

    /**
     * Setter injection; it must run before save, update or any other method that converts.
     */
    @Autowired
    public void setConverter(SystemGroupConvertor converter) {
        this.convertor = converter;
    }

    @Autowired
    public void setValidator(SystemGroupValidator validator) {
        this.validator = validator;
    }

    @Override
    public List<ISystemGroup> getSystemGroupBySystemId(String systemId) {
        return cacheService.getSystemGroupBySystemId(systemId);
    }
}

/*
 * Keeps two sets of ids: the systems the licence does not allow, and the system groups holding one
 * of them. These sets drive the disabled flag on the UI system DTOs. disable() rebuilds both sets
 * from the system and group caches and swaps them in. The getters and UI look-ups read whatever
 * sets were last published, so nothing shows as disabled until disable() first runs. Name look-ups
 * go to the default facility and turn a missing or failing system into an empty result.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.model.global.config.SystemConfigListDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * System configuration for the UI. Keeps the systems the licence does not allow (ranked by name,
 * as the system cache ranks them) and the system groups holding one of them as disabled.
 */
@Service
public class SystemConfigurationService implements ISystemConfigurationService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemConfigurationService.class);

    /** System names are unique across facilities; look-ups by name use facility "1". */
    private static final String DEFAULT_FACILITY = "1";

    /**
     * Injected as lazy proxies, so the caches are only resolved on first use.
     */
    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    @Lazy
    private ISystemGroupConfigurationCache systemGroupConfigCache;

    /**
     * Replaced whole, never changed in place: a reader sees either the old or the new unmodifiable
     * set, never one being filled.
     */
    private volatile Set<String> disabledSystems = Collections.emptySet();

    private volatile Set<String> disabledGroups = Collections.emptySet();

    @Override
    public void disable(String facilityId, String locale) throws BaseException {
        Set<String> systems = new HashSet<>();
        for (ISystemConfig system : systemConfigCache.getAllSystems()) {
            // An empty facility id takes the systems of every facility. A system counts as
            // disabled when the cache does not allow CRUD operations on it.
            if (system != null && (StringUtils.isEmpty(facilityId) || facilityId.equals(system.getFacilityId()))
                    && !systemConfigCache.isCRUDOpsAllowedOnSystem(system.getSystemId())) {
                systems.add(system.getSystemId());
            }
        }
        Set<String> groups = new HashSet<>();
        List<ISystemGroup> allGroups = systemGroupConfigCache.getAllSystemGroups();
        if (allGroups != null) {
            for (ISystemGroup group : allGroups) {
                // A group is disabled when any one of its member ids is a disabled system; a group
                // with members s1 and s2, where only s2 is disabled, is still disabled.
                if (group != null && group.getSystems() != null
                        && group.getSystems().stream().anyMatch(systems::contains)) {
                    groups.add(group.getSystemGroupId());
                }
            }
        }
        // Both sets are built in full before publishing, so an exception in the loops leaves the
        // previous sets in force.
        disabledSystems = Collections.unmodifiableSet(systems);
        disabledGroups = Collections.unmodifiableSet(groups);
        // The locale takes part only in this log line.
        LOG.info("Facility {}: {} systems and {} system groups disabled for lack of licence (locale {})", facilityId,
                systems.size(), groups.size(), locale);
    }

    @Override
    public Set<String> getDisableSystemList() {
        return disabledSystems;
    }

    @Override
    public Set<String> getDisableGroupList() {
        return disabledGroups;
    }

    /**
     * A system that is not configured, or cannot be converted, gives an empty result.
     */
    @Override
    public Optional<SystemConfigUIDTO> getSystemByName(String systemName, String locale) {
        if (StringUtils.isEmpty(systemName)) {
            return Optional.empty();
        }
        try {
            // A null from the cache also becomes an empty result.
            return Optional.ofNullable(systemConfigCache.getSystemByName(DEFAULT_FACILITY, systemName, locale));
        } catch (BaseException e) {
            LOG.debug("System {} is not available: {}", systemName, e.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public SystemConfigListDTO getAllConfiguredSystemsForUI(String facilityId, String locale) throws BaseException {
        List<SystemConfigUIDTO> systems = systemConfigCache.getSystemConfigUIDTOList(facilityId, locale);
        // Flags each returned DTO from the sets of the last disable() call.
        systems.forEach(system -> system.setDisabled(disabledSystems.contains(system.getSystemId())));
        SystemConfigListDTO result = new SystemConfigListDTO();
        result.setSystems(systems);
        return result;
    }

    @Override
    public SystemConfigUIDTO getSystemByIdForUI(String facilityId, String systemId, String locale) throws BaseException {
        SystemConfigUIDTO system = systemConfigCache.getSystemById(facilityId, systemId, locale);
        // Sets the same flag as the list view, taken from the last published set.
        system.setDisabled(disabledSystems.contains(system.getSystemId()));
        return system;
    }
}

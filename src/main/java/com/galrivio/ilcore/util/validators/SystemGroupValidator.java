/*
 * Checks a system group DTO against its own content, the system configuration cache and every
 * group in the group cache. Cheap checks come first (name, type, size), then per-system checks in
 * list order, then one pass over all other groups for name clashes and shared systems; the first
 * rule broken throws. The ignoreSystemGroupExists flag relaxes only the minimum size and the name
 * clash.
 */
package com.galrivio.ilcore.util.validators;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ResourceAlreadyExistException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.enterprise.v2.SystemConfigSimplifiedDTO;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.exception.SystemGroupValidationException;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Checks a system group before it is stored. It rejects a group without a name or type, with
 * fewer than two systems (the cache drops such groups), a redundant group (active-active,
 * active-passive) with more than two systems, a system that is not configured, a name another
 * group has, and a system shared with another group when either group checks duplicates.
 */
@Component
public class SystemGroupValidator {

    /**
     * A group with fewer systems is refused unless ignoreSystemGroupExists is set.
     */
    private static final int MIN_SYSTEMS_IN_GROUP = 2;
    /**
     * Cap for any type other than CONVENTIONAL, applied with or without the flag.
     */
    private static final int MAX_SYSTEMS_IN_REDUNDANT_GROUP = 2;
    /**
     * Compared ignoring case; only this type may hold more than two systems.
     */
    private static final String CONVENTIONAL = "CONVENTIONAL";

    /**
     * Both caches are injected as lazy proxies, so the real beans are looked up on first use
     * rather than when this validator is built.
     */
    @Autowired
    @Lazy
    private ISystemGroupConfigurationCache groupCache;

    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;

    /**
     * @param systemGroup the group to store
     * @param ignoreSystemGroupExists true for the default groups: an existing name and a group too
     *            small are then accepted
     * @throws BaseException SystemGroupValidationException for a bad group,
     *             ResourceAlreadyExistException for a taken name, ResourceNotFoundException for an
     *             unknown system
     */
    public void validate(SystemGroupDTO systemGroup, boolean ignoreSystemGroupExists) throws BaseException {
        if (StringUtils.isBlank(systemGroup.getSystemGroupName())) {
            throw new SystemGroupValidationException("SystemGroup name must not be null or empty");
        }
        if (StringUtils.isBlank(systemGroup.getGroupType())) {
            throw new SystemGroupValidationException("SystemGroup type must not be null or empty");
        }
        List<SystemConfigSimplifiedDTO> systems = systemGroup.getSystems();
        // A null system list counts as zero systems.
        int systemCount = systems == null ? 0 : systems.size();
        // For example, one system with the flag off is refused, while zero systems with the flag
        // on pass this step.
        if (!ignoreSystemGroupExists && systemCount < MIN_SYSTEMS_IN_GROUP) {
            throw new SystemGroupValidationException("a system group needs at least " + MIN_SYSTEMS_IN_GROUP + " systems");
        }
        // For example, type "ACTIVE_PASSIVE" with three systems is refused, while "conventional"
        // with five passes.
        if (!CONVENTIONAL.equalsIgnoreCase(systemGroup.getGroupType()) && systemCount > MAX_SYSTEMS_IN_REDUNDANT_GROUP) {
            throw new SystemGroupValidationException("a system group of type " + systemGroup.getGroupType()
                    + " holds at most " + MAX_SYSTEMS_IN_REDUNDANT_GROUP + " systems");
        }
        // Collects the ids for the repeat check in this loop and for the overlap check against
        // other groups below.
        Set<String> systemIds = new HashSet<>();
        if (systems != null) {
            for (SystemConfigSimplifiedDTO system : systems) {
                // Per system, in this order: the id is present, not listed twice, and configured
                // in the group's facility. A null entry fails the first check.
                if (system == null || StringUtils.isEmpty(system.getSystemId())) {
                    throw new SystemGroupValidationException("every system of a group needs its system id");
                }
                if (!systemIds.add(system.getSystemId())) {
                    throw new SystemGroupValidationException("the system " + system.getSystemId() + " is listed twice");
                }
                if (systemConfigCache.getSystemById(systemGroup.getFacilityId(), system.getSystemId()) == null) {
                    throw new ResourceNotFoundException("the system with id " + system.getSystemId() + " does not exist");
                }
            }
        }
        // A group with the same id as this one is skipped, so an update does not clash with its
        // own stored copy; a new group with a null id skips nothing.
        for (ISystemGroup other : groupCache.getAllSystemGroups()) {
            if (other.getSystemGroupId() != null && other.getSystemGroupId().equals(systemGroup.getSystemGroupId())) {
                continue;
            }
            // Names are compared ignoring case, with the new name trimmed, so " Line A" clashes
            // with "line a".
            if (!ignoreSystemGroupExists && other.getSystemGroupName() != null
                    && other.getSystemGroupName().equalsIgnoreCase(systemGroup.getSystemGroupName().trim())) {
                throw new ResourceAlreadyExistException("a system group named " + systemGroup.getSystemGroupName() + " already exists");
            }
            // An overlap counts when either the new group or the other group has duplicate
            // checking on; the first shared system found in cache order is reported.
            if ((systemGroup.isDuplicateCheck() || other.isDuplicateCheckOn()) && other.getSystems() != null) {
                for (String systemId : systemIds) {
                    if (other.getSystems().contains(systemId)) {
                        throw new SystemGroupValidationException("the system with id " + systemId
                                + " already belongs to the system group " + other.getSystemGroupName());
                    }
                }
            }
        }
    }
}

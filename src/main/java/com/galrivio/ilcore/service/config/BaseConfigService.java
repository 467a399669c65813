/*
 * Abstract base for configuration services. It gives lazy access to the system cache, the system
 * convertor, undo storage and localized messages, plus shared checks. The statistic checks resolve
 * each device statistic against its system's statistics through findStatistic, then check its read
 * rate. Failures are reported as ParameterValidationException with a localized or plain message.
 * Undo support snapshots a cached system through IUndoService and reads the newest one back by
 * config name, facility and system id. The same three values must therefore be passed when saving
 * and reading.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.IUndoService;
import com.galrivio.ilcore.util.ValidationConstants;
import com.galrivio.ilcore.util.convertor.SystemConfigConvertor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.ObjectUtils;

/**
 * Base of the configuration services: access to the system cache and convertor, the checks shared
 * by device and system configuration, and the undo snapshots of a system.
 */
public abstract class BaseConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(BaseConfigService.class);

    /** Sub category of the device and system messages. */
    private static final String MESSAGE_CATEGORY = "bip-services";

    /**
     * Undo snapshots are always converted in this locale, whatever locale the caller uses.
     */
    private static final String DEFAULT_LOCALE = "en_US";

    /** Expected read rates are percentages. */
    private static final float MIN_STATISTIC_THRESHOLD = 0F;
    /**
     * Both bounds are inclusive: 0 and 100 pass, 100.5 fails.
     */
    private static final float MAX_STATISTIC_THRESHOLD = 100F;

    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    @Lazy
    private SystemConfigConvertor convertor;

    @Autowired
    @Lazy
    private IUndoService undoService;

    @Autowired
    @Lazy
    private ILocalizedMessagesService localizedMessages;

    /**
     * @return the cache of the configured systems
     */
    protected ISystemConfigurationCache getSystemConfigCache() {
        return systemConfigCache;
    }

    /**
     * @return the convertor between system entities and DTOs
     */
    protected SystemConfigConvertor getConvertor() {
        return convertor;
    }

    /**
     * @param systemConfig a system
     * @return the system as the Hibernate entity
     * @throws ParameterValidationException when the system is null or not a stored entity
     */
    protected SystemConfig convert(ISystemConfig systemConfig) throws ParameterValidationException {
        // instanceof is false for null, so a null argument also ends here. So does any
        // ISystemConfig that is not the Hibernate SystemConfig.
        if (!(systemConfig instanceof SystemConfig)) {
            throw new ParameterValidationException("The system configuration is missing or not a stored system: " + systemConfig);
        }
        return (SystemConfig) systemConfig;
    }

    /**
     * Sets on each device the device groups (group id to group name) it is assigned to in the
     * system. Devices in no group get null.
     */
    protected void addDeviceGroupTodeviceDTO(ISystemConfig systemConfig, Set<DeviceDTO> devices) {
        // On this early return the devices keep whatever deviceGroups they already had. Past it,
        // every device's groups are overwritten.
        if (systemConfig == null || devices == null || devices.isEmpty()
            || ObjectUtils.isEmpty(systemConfig.getDeviceGroups())) {
            return;
        }
        // Turns group-to-devices into device id to (group id to group name). For example, group G1
        // "Line A" holding D1 and D2, plus G2 "Line B" holding D2, gives D1 → {G1: Line A} and D2
        // → {G1: Line A, G2: Line B}.
        Map<String, Map<String, String>> deviceGroups = new HashMap<>();
        systemConfig.getDeviceGroups().values().forEach(group -> {
            if (group.getAssignedDevices() != null) {
                // Only the keys of assignedDevices are used, as device ids. A device's group ids
                // map to group names in a HashMap, so a group id seen twice keeps the last name.
                group.getAssignedDevices().keySet().forEach(deviceId -> deviceGroups
                    .computeIfAbsent(deviceId, id -> new HashMap<>())
                    .put(group.getDeviceGroupId(), group.getDeviceGroupName()));
            }
        });
        // A device that appears in no group gets null, replacing any groups it had before.
        devices.forEach(device -> device.setDeviceGroups(deviceGroups.get(device.getDeviceId())));
    }

    /**
     * @return true when a device of the system already has this IP address (trimmed, ignoring
     *         case)
     */
    protected boolean isIpAdded(String ipAddress, ISystemConfig systemConfig) {
        // A blank address, a null system or a system without devices gives false, so a blank
        // address is never reported as already in use.
        if (StringUtils.isBlank(ipAddress) || systemConfig == null || systemConfig.getDevices() == null) {
            return false;
        }
        String ip = ipAddress.trim();
        // Both sides are trimmed before the case-insensitive compare. Devices without an address
        // never match.
        return systemConfig.getDevices().values().stream()
            .anyMatch(device -> device.getIpAddress() != null && ip.equalsIgnoreCase(device.getIpAddress().trim()));
    }

    /**
     * A no read threshold is optional; when set it must lie within the allowed range.
     *
     * @throws ParameterValidationException with the message key DEVICE_NOREAD_THRESHOLD_INVALID
     */
    protected void validateNoReadThreshold(Integer noReadThreshold) throws ParameterValidationException {
        // Both bounds are inclusive, and a null threshold skips the check.
        if (noReadThreshold != null && (noReadThreshold < ValidationConstants.MIN_NOREAD_THRESHOLD
            || noReadThreshold > ValidationConstants.MAXIMUM_NOREAD_THRESHOLD)) {
            // The message key is passed with the minimum and maximum as its arguments.
            throw new ParameterValidationException("DEVICE_NOREAD_THRESHOLD_INVALID",
                ValidationConstants.MIN_NOREAD_THRESHOLD, ValidationConstants.MAXIMUM_NOREAD_THRESHOLD);
        }
    }

    /**
     * Checks that each statistic of a device is configured in its system and that its expected
     * read rate is a percentage.
     *
     * @throws ParameterValidationException with a localized message
     */
    protected void validateStatistics(Collection<StatisticDTO> statistics, ISystemConfig systemConfig, String locale)
        throws BaseException {
        if (statistics == null || statistics.isEmpty()) {
            return;
        }
        for (StatisticDTO statistic : statistics) {
            // Whether the statistic is configured is checked before its threshold, so an unknown
            // statistic is always reported first. A null entry is reported with a null name
            // argument.
            if (statistic == null || findStatistic(systemConfig, statistic) == null) {
                String name = statistic == null ? null : statisticLabel(statistic);
                throw new ParameterValidationException(
                    localizedMessage("DEVICE_STATISTIC_NOT_CONFIGURED", locale, name));
            }
            // Statistics are checked in collection order, and the first failure stops the loop.
            validateThreshold(statistic, locale);
        }
    }

    /**
     * Checks the statistics of an imported device: each needs an id or a name, and when the system
     * is already configured, each must be one of its statistics.
     *
     * @throws ParameterValidationException when a statistic is missing
     */
    protected void validateifStatsExist(SystemConfigImportDTO systemConfig, Set<StatisticDTO> statistics)
        throws BaseException {
        if (statistics == null || statistics.isEmpty()) {
            return;
        }
        // systemConfig must not be null. An empty system name skips the cache look-up, and then
        // only the presence of an id or name is checked.
        ISystemConfig configured = StringUtils.isEmpty(systemConfig.getSystemName()) ? null
            : getSystemConfigCache().getSystemByName(systemConfig.getSystemName());
        for (StatisticDTO statistic : statistics) {
            // isEmpty counts only null and "" as missing, so a name of only spaces passes.
            if (statistic == null
                || (StringUtils.isEmpty(statistic.getStatisticId()) && StringUtils.isEmpty(statistic.getName()))) {
                throw new ParameterValidationException(
                    "A statistic of a device of system " + systemConfig.getSystemName() + " has neither id nor name");
            }
            // When the cache gives no system for the name, as for a new system, the membership
            // check is skipped.
            if (configured != null && findStatistic(configured, statistic) == null) {
                throw new ParameterValidationException("The statistic " + statisticLabel(statistic)
                    + " is not configured in the system " + systemConfig.getSystemName());
            }
        }
    }

    /**
     * Keeps a snapshot of the system for undo.
     *
     * @param config     name of the snapshot kind, e.g. "systemConfig"
     * @param facilityId the facility id
     * @param systemId   the system id
     * @throws BaseException when the system is not configured or the snapshot cannot be stored
     * @throws IOException   when the snapshot cannot be written
     */
    protected void savePreviousConfig(String config, String facilityId, String systemId)
        throws BaseException, IOException {
        // The snapshot captures whatever the cache holds at this moment, so it must be taken
        // before the cached system is changed.
        ISystemConfig systemConfig = getSystemConfigCache().getSystemById(facilityId, systemId);
        SystemConfigDTO snapshot = getConvertor().convert(systemConfig, DEFAULT_LOCALE);
        // Device group names are filled into the snapshot's devices before it is stored, so a
        // restored snapshot carries them.
        addDeviceGroupTodeviceDTO(systemConfig, snapshot.getAssignedDevices());
        // The snapshot id is only logged here; getPreviousSystem hands it back later as the map
        // key.
        Short id = undoService.saveObject(config, snapshot, facilityId, systemId);
        LOG.debug("Saved snapshot {} of system {} for undo", id, systemId);
    }

    /**
     * @return the latest snapshot of the system: snapshot id to system
     * @throws ResourceNotFoundException when there is no snapshot
     */
    public Map<Short, SystemConfigDTO> getPreviousSystem(String config, String facilityId, String systemId)
        throws BaseException {
        // getObject returns at most one entry, the newest snapshot, or null when there is none.
        Map<Short, SystemConfigDTO> previous = undoService.getObject(config, SystemConfigDTO.class, facilityId, systemId);
        // A null result and an empty map are both reported as not found.
        if (previous == null || previous.isEmpty()) {
            throw new ResourceNotFoundException("could not find the system configuration " + systemId + " in the undo history");
        }
        return previous;
    }

    /**
     * Deletes an undo snapshot.
     */
    protected void removePreviousConfig(Short objectId) {
        // UndoService ignores a null id, so this call is then a no-op.
        undoService.deleteObject(objectId);
    }

    /**
     * Checks a new device type: name and label are required and the facility must be given.
     *
     * @throws IllegalArgumentException with a "key|text" message
     */
    public void validateDeviceTypeNameAndLabel(String name, String label, IFacilityConfig facilityConfig)
        throws IllegalArgumentException {
        // The name and label check comes first, so a blank name with a null facility reports the
        // name error.
        if (StringUtils.isBlank(name) || StringUtils.isBlank(label)) {
            throw new IllegalArgumentException("illegalDeviceTypeName" + "|" + "Name and label of a device type must not be empty.");
        }
        if (facilityConfig == null) {
            throw new IllegalArgumentException("deviceTypeNotExists" + "|" + "No facility to add the device type " + name + " to.");
        }
    }

    /**
     * Finds the system statistic of a device statistic: by id when the DTO has one, else by name,
     * within the DTO's condition when it names one.
     */
    private static IStatisticConfig findStatistic(ISystemConfig systemConfig, StatisticDTO statistic) {
        // A null result makes the caller treat the statistic as not configured.
        if (systemConfig == null || systemConfig.getStatistics() == null) {
            return null;
        }
        // The outer keys of getStatistics are compared with the DTO's conditionId, so they act as
        // condition ids.
        for (Map.Entry<String, Map<String, IStatisticConfig>> condition : systemConfig.getStatistics().entrySet()) {
            // Conditions with a null map are skipped. When the DTO names a condition, only that
            // one is searched; otherwise every condition is searched and the first match in map
            // order wins.
            if (condition.getValue() == null || (!StringUtils.isEmpty(statistic.getConditionId())
                && !statistic.getConditionId().equals(condition.getKey()))) {
                continue;
            }
            for (IStatisticConfig configured : condition.getValue().values()) {
                // A non-empty id takes precedence, and the name is then ignored even if it would
                // match. Without an id, names match ignoring case, so "readrate" finds "ReadRate".
                boolean matches = !StringUtils.isEmpty(statistic.getStatisticId())
                    ? statistic.getStatisticId().equals(configured.getStatisticId())
                    : statistic.getName() != null && statistic.getName().equalsIgnoreCase(configured.getName());
                if (matches) {
                    return configured;
                }
            }
        }
        return null;
    }

    private void validateThreshold(StatisticDTO statistic, String locale) throws BaseException {
        Float threshold = statistic.getThreshold();
        // NaN fails both the < and > comparisons, so it needs its own isNaN test to be rejected.
        if (threshold != null && (threshold.isNaN() || threshold < MIN_STATISTIC_THRESHOLD
            || threshold > MAX_STATISTIC_THRESHOLD)) {
            throw new ParameterValidationException(localizedMessage("DEVICE_STATISTIC_THRESHOLD_INVALID", locale,
                statisticLabel(statistic), MIN_STATISTIC_THRESHOLD, MAX_STATISTIC_THRESHOLD));
        }
    }

    private static String statisticLabel(StatisticDTO statistic) {
        // The name is preferred over the id; if both are null the label is null.
        return statistic.getName() != null ? statistic.getName() : statistic.getStatisticId();
    }

    /**
     * Falls back to the key when the message cannot be looked up.
     */
    private String localizedMessage(String key, String locale, Object... args) {
        // When the look-up fails, the error is logged and the bare key, such as
        // DEVICE_STATISTIC_NOT_CONFIGURED, becomes the exception message.
        try {
            return localizedMessages.getLocalizedMessage(key, MESSAGE_CATEGORY, locale, args);
        } catch (BaseException e) {
            LOG.error(e.getLocalizedMessage(), e);
            return key;
        }
    }
}

/*
 * Converts systems in two steps. A stored ISystemConfig becomes a SystemConfigDTO with localized
 * date DTOs and its devices converted through DeviceConvertor. That DTO then becomes the
 * SystemConfigUIDTO with devices keyed by device number. A third method builds a fresh entity from
 * a DTO, leaving out the fields the other paths fill separately. Date labels come from the
 * convertor utility of the base class.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts a stored system to the DTO the services work with, and that DTO to the one the UI
 * gets. Same-named properties of the same type (ids, names, thresholds, flags) are copied as they
 * are; dates become labelled date DTOs and devices are converted one by one.
 */
@Component
public class SystemConfigConvertor extends BaseConfigDtoConvertor {

    @Autowired
    private DeviceConvertor deviceConvertor;

    /**
     * Device FTP passwords are left as stored: the result is cached for all users.
     *
     * @param system the stored system
     * @param locale the locale of the date labels
     * @return the DTO, or null for null
     */
    public SystemConfigDTO convert(ISystemConfig system, String locale) {
        if (system == null) {
            return null;
        }
        SystemConfigDTO dto = new SystemConfigDTO();
        // Spring's copyProperties copies each readable property to a same-named writable one when
        // the types fit. The date fields are set again right after, as labelled DateDTOs.
        BeanUtils.copyProperties(system, dto);
        dto.setDateAdded(getConvertorUtility().createDateDTO(system.getDateAdded(), true, false, locale));
        // Only the Hibernate SystemConfig has a last-modified time; other implementations leave it
        // unset in the DTO.
        if (system instanceof SystemConfig) {
            dto.setLastModified(getConvertorUtility().createDateDTO(((SystemConfig) system).getLastModified(), true, false, locale));
        }
        // A HashSet keeps no device order. Devices that DeviceConvertor returns as null are
        // dropped.
        Set<DeviceDTO> devices = new HashSet<>();
        if (system.getDevices() != null) {
            for (IDeviceConfig device : system.getDevices().values()) {
                // Each device is converted together with its owning system and the same locale.
                DeviceDTO deviceDTO = deviceConvertor.convert(device, system, false, locale);
                if (deviceDTO != null) {
                    devices.add(deviceDTO);
                }
            }
        }
        dto.setAssignedDevices(devices);
        return dto;
    }

    /**
     * Builds a new, unsaved system from a DTO. Ids, dates and devices are not taken over: the
     * caller sets the dates, and devices are added to a stored system.
     *
     * @param system the system DTO
     * @return the new system entity, or null for null
     */
    public ISystemConfig convert(SystemConfigDTO system) {
        if (system == null) {
            return null;
        }
        SystemConfig entity = new SystemConfig();
        // The named properties are skipped by copyProperties, so the entity gets no id, dates or
        // devices from the DTO.
        BeanUtils.copyProperties(system, entity, "systemId", "dateAdded", "lastModified", "assignedDevices");
        return entity;
    }

    /**
     * @param system the system DTO
     * @param types the device types by name, for the devices' type details
     * @return the UI DTO with its devices by device number, or null for null
     */
    public SystemConfigUIDTO convert(SystemConfigDTO system, Map<String, DeviceTypeDTO> types) {
        if (system == null) {
            return null;
        }
        SystemConfigUIDTO dto = new SystemConfigUIDTO();
        // Plain properties are copied as in the first method; the device map is built separately
        // below.
        BeanUtils.copyProperties(system, dto);
        Map<Integer, DeviceUIDTO> deviceMap = new HashMap<>();
        if (system.getAssignedDevices() != null) {
            // Without type details the devices are still converted, against an empty type list.
            Collection<DeviceTypeDTO> deviceTypes = types == null ? Collections.emptyList() : types.values();
            for (DeviceUIDTO device : deviceConvertor.convert(system.getAssignedDevices(), deviceTypes)) {
                // Devices without a number are left out. A later device with the same number, in
                // iteration order, replaces an earlier one.
                if (device != null && device.getDeviceNumber() != null) {
                    deviceMap.put(device.getDeviceNumber(), device);
                }
            }
        }
        dto.setDeviceMap(deviceMap);
        return dto;
    }
}

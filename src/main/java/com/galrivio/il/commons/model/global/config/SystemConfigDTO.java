/*
 * Adds the devices assigned to a system to the common system fields.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.Set;

/**
 * Configuration of a system.
 */
public class SystemConfigDTO extends BaseSystemConfigDTO {

    /**
     * A set, so devices that are equal collapse into one entry. Equality depends on how DeviceDTO
     * and its base define it.
     */
    private Set<DeviceDTO> assignedDevices;

    public Set<DeviceDTO> getAssignedDevices() {
        return assignedDevices;
    }

    public void setAssignedDevices(Set<DeviceDTO> assignedDevices) {
        this.assignedDevices = assignedDevices;
    }
}

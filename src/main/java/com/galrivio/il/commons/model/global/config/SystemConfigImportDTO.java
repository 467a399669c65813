/*
 * Extends a system's configuration with its device groups for an import.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.Map;

/**
 * A system as held in a configuration import.
 */
public class SystemConfigImportDTO extends SystemConfigDTO {

    /** device group id to name */
    private Map<String, String> deviceGroups;

    /**
     * Returns the map as held, and it is null until filled.
     */
    public Map<String, String> getDeviceGroups() {
        return deviceGroups;
    }
}

/*
 * Gives the interface a system's common fields, plus its devices keyed by device number, its
 * system groups and two flags.
 */
package com.galrivio.il.commons.model.global.config;

import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import java.util.List;
import java.util.Map;

/**
 * A system as shown in the user interface.
 */
public class SystemConfigUIDTO extends BaseSystemConfigDTO {

    /** devices by device number */
    private Map<Integer, DeviceUIDTO> deviceMap;
    private List<SystemGroupDTO> systemGroups;
    /**
     * Both flags are primitive booleans, so they read false until set rather than null.
     */
    private boolean isPandaSystem;
    private boolean disabled;

    public Map<Integer, DeviceUIDTO> getDeviceMap() {
        return deviceMap;
    }

    public void setDeviceMap(Map<Integer, DeviceUIDTO> deviceMap) {
        this.deviceMap = deviceMap;
    }

    public List<SystemGroupDTO> getSystemGroups() {
        return systemGroups;
    }

    public void setSystemGroups(List<SystemGroupDTO> systemGroups) {
        this.systemGroups = systemGroups;
    }

    /**
     * The accessor keeps the "is" inside its name, so bean tools see a property called
     * isPandaSystem. By contrast, isDisabled maps to a property called disabled.
     */
    public boolean getIsPandaSystem() {
        return isPandaSystem;
    }

    public void setIsPandaSystem(boolean isPandaSystem) {
        this.isPandaSystem = isPandaSystem;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}

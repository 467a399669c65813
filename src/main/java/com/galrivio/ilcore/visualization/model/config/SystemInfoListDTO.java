/*
 * Bean pairing a version text with a list of system type names; both are null until set.
 */
package com.galrivio.ilcore.visualization.model.config;

import java.util.List;

/**
 * The system types supported by one version.
 */
public class SystemInfoListDTO {
    private String version;
    private List<String> systemTypes;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getSystemTypes() {
        return systemTypes;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it show through the getter.
     */
    public void setSystemTypes(List<String> systemTypes) {
        this.systemTypes = systemTypes;
    }
}

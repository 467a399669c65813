/*
 * Bean holding one system type name and one version text, both null until set; it has only the
 * implicit no-argument constructor.
 */
package com.galrivio.ilcore.visualization.model.config;

/**
 * A supported system type with its version.
 */
public class SystemListDTO {
    private String systemType;
    private String version;

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

/*
 * Reduces a system to its id, name and label, and compares two instances by all three values. This
 * lets lists of reduced systems be compared or put into hash collections. The no-argument
 * constructor and the setters serve JSON readers, and unknown JSON properties are skipped rather
 * than failing the read.
 */
package com.galrivio.as.models.enterprise.v2;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A system reduced to its id, name and label. Equal when all three match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemConfigSimplifiedDTO {
    private String systemId;
    private String systemName;
    private String systemLabel;

    /**
     * Creates an empty instance, as used by JSON deserialisation.
     */
    public SystemConfigSimplifiedDTO() {
    }

    /**
     * @param systemId    the system id
     * @param systemName  the system name
     * @param systemLabel the system label
     */
    public SystemConfigSimplifiedDTO(String systemId, String systemName, String systemLabel) {
        this.systemId = systemId;
        this.systemName = systemName;
        this.systemLabel = systemLabel;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain instance, even when all three values match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SystemConfigSimplifiedDTO other = (SystemConfigSimplifiedDTO) obj;
        // Objects.equals treats two nulls as equal, so two empty instances made by the no-argument
        // constructor compare equal.
        return Objects.equals(systemId, other.systemId)
                && Objects.equals(systemName, other.systemName)
                && Objects.equals(systemLabel, other.systemLabel);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal instances hash alike. The fields
        // stay settable, so changing one after the object went into a HashSet or HashMap key
        // leaves it in the wrong bucket.
        return Objects.hash(systemId, systemName, systemLabel);
    }
}

/*
 * Holds a severity name and a label, both starting as the same string; the label can be replaced
 * later.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.enums.SystemStateType;

/**
 * Severity of an event or event count, with its display label.
 */
public class SeverityDTO {
    /**
     * There is no no-argument constructor, so creating one always needs a severity string or a
     * type.
     */
    private String severity;
    private String label;

    /**
     * @param severity the severity name, also used as label until a translated one is set
     */
    public SeverityDTO(String severity) {
        this.severity = severity;
        this.label = severity;
    }

    /**
     * @param type the severity, also used as label until a translated one is set
     */
    public SeverityDTO(SystemStateType type) {
        // A null type yields a null severity and label instead of throwing. Otherwise the
        // constant's name is used, so ERROR becomes the string "ERROR".
        this(type == null ? null : type.name());
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

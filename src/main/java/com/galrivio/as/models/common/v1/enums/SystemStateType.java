/*
 * Two plain constants; SeverityDTO turns their names into severity strings.
 */
package com.galrivio.as.models.common.v1.enums;

/**
 * Severity of the events AAP counts per system.
 */
public enum SystemStateType {
    ERROR,
    WARNING
}

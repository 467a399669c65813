/*
 * Extends AggregatedEventDTO with a single type value string; all counts, dates and the severity
 * are inherited.
 */
package com.galrivio.as.models.enterprise.v1;

/**
 * Performance events of one kind in a shift, aggregated: counts, first and last occurrence, severity.
 */
public class AggregatedSystemEventDTO extends AggregatedEventDTO {
    private String typeValue;

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}

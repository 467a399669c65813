/*
 * Holds the shared fields of an aggregated event group as mutable, nullable properties.
 * AggregatedDeviceEventDTO and AggregatedSystemEventDTO extend it with the fields that name their
 * source. The counts are boxed Longs and the dates are DateDTO objects, so any of them may be null
 * until set.
 */
package com.galrivio.as.models.enterprise.v1;

import com.galrivio.as.models.common.v1.DateDTO;

/**
 * Events of one kind in a shift, aggregated: counts, first and last occurrence, severity. The
 * subclasses add what names the event's source.
 */
public abstract class AggregatedEventDTO {
    /**
     * currentTotal and total are two separate counts. Nothing here computes either one from the
     * other or checks them against each other.
     */
    private Long currentTotal;
    private Long total;
    private String eventId;
    private String errorDescription;
    private String label;
    /**
     * firstOccurrence and lastOccurrence are not compared here, so nothing enforces their order.
     */
    private DateDTO firstOccurrence;
    private DateDTO lastOccurrence;
    /**
     * A SeverityDTO, whose label starts equal to its severity name until it is replaced.
     */
    private SeverityDTO severityLevel;

    public Long getCurrentTotal() {
        return currentTotal;
    }

    public void setCurrentTotal(Long currentTotal) {
        this.currentTotal = currentTotal;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DateDTO getFirstOccurrence() {
        return firstOccurrence;
    }

    public void setFirstOccurrence(DateDTO firstOccurrence) {
        this.firstOccurrence = firstOccurrence;
    }

    public DateDTO getLastOccurrence() {
        return lastOccurrence;
    }

    public void setLastOccurrence(DateDTO lastOccurrence) {
        this.lastOccurrence = lastOccurrence;
    }

    public SeverityDTO getSeverityLevel() {
        return severityLevel;
    }

    public void setSeverityLevel(SeverityDTO severityLevel) {
        this.severityLevel = severityLevel;
    }
}

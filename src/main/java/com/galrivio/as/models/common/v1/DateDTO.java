/*
 * Carries a point in time as a Long of epoch milliseconds, so JSON gets a plain number beside the
 * label. The Instant constructor does the conversion; the no-argument constructor and the setters
 * serve deserialisation.
 */
package com.galrivio.as.models.common.v1;

import java.time.Instant;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A point in time as epoch milliseconds together with its display label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateDTO {
    private Long date;
    private String label;

    /**
     * Creates an empty instance, as used by JSON deserialisation.
     */
    public DateDTO() {
    }

    /**
     * Creates a date from an instant; a null instant leaves the epoch value unset.
     *
     * @param date  the point in time
     * @param label the display label, may be null
     */
    public DateDTO(Instant date, String label) {
        // toEpochMilli drops precision below a millisecond; for example, 1.0000009 s after the
        // epoch gives 1000. A null instant keeps date null instead of throwing.
        this.date = date == null ? null : date.toEpochMilli();
        this.label = label;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

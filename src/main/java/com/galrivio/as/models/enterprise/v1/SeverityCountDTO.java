/*
 * Pairs a SeverityDTO with a boxed Long count; both stay null until set.
 */
package com.galrivio.as.models.enterprise.v1;

/**
 * Number of events of one severity.
 */
public class SeverityCountDTO {
    private SeverityDTO severity;
    /**
     * Boxed, so a missing count is null rather than zero.
     */
    private Long count;

    public SeverityDTO getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityDTO severity) {
        this.severity = severity;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}

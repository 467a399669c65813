/*
 * Holds an applicator's error totals next to the per-error rows they sum up. Totals and rows are
 * filled independently through setters, so nothing here checks that the totals match the rows.
 */
package com.galrivio.il.commons.model.global.panda;

import java.util.List;

/**
 * Error downtime statistics of an applicator with their totals.
 */
public class PandaApplicatorDowntimeDTO {

    /**
     * This is boxed, so an unset count is null rather than 0, unlike the int fields of each row.
     */
    private Integer totalErrorCount;
    /** seconds */
    private Integer totalErrorDuration;
    /**
     * Display text for totalErrorDuration. It is set on its own and never derived from the seconds
     * here.
     */
    private String totalErrorDurationFormatted;
    private List<PandaApplicatorErrorDowntimeStat> applicatorDowntimeStats;

    public Integer getTotalErrorCount() {
        return totalErrorCount;
    }

    public void setTotalErrorCount(Integer totalErrorCount) {
        this.totalErrorCount = totalErrorCount;
    }

    public Integer getTotalErrorDuration() {
        return totalErrorDuration;
    }

    public void setTotalErrorDuration(Integer totalErrorDuration) {
        this.totalErrorDuration = totalErrorDuration;
    }

    public String getTotalErrorDurationFormatted() {
        return totalErrorDurationFormatted;
    }

    public void setTotalErrorDurationFormatted(String totalErrorDurationFormatted) {
        this.totalErrorDurationFormatted = totalErrorDurationFormatted;
    }

    public List<PandaApplicatorErrorDowntimeStat> getApplicatorDowntimeStats() {
        return applicatorDowntimeStats;
    }

    public void setApplicatorDowntimeStats(List<PandaApplicatorErrorDowntimeStat> applicatorDowntimeStats) {
        this.applicatorDowntimeStats = applicatorDowntimeStats;
    }
}

/*
 * Holds how long an applicator stayed in one state and the share of time that made up. It is a
 * plain bean filled through setters.
 */
package com.galrivio.il.commons.model.global.panda;

/**
 * Time an applicator spent in one activity state (e.g. active or offline).
 */
public class PandaActivityStatus {

    private String state;
    /**
     * This is in whole seconds. As an int it defaults to 0, so an unset duration reads as zero
     * rather than missing.
     */
    private int durationInSec;
    /**
     * Text form of the duration. It is set separately, so nothing here keeps it in step with
     * durationInSec.
     */
    private String durationTimeLabel;
    private float activityTimePercent;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDurationInSec() {
        return durationInSec;
    }

    public void setDurationInSec(int durationInSec) {
        this.durationInSec = durationInSec;
    }

    public String getDurationTimeLabel() {
        return durationTimeLabel;
    }

    public void setDurationTimeLabel(String durationTimeLabel) {
        this.durationTimeLabel = durationTimeLabel;
    }

    public float getActivityTimePercent() {
        return activityTimePercent;
    }

    public void setActivityTimePercent(float activityTimePercent) {
        this.activityTimePercent = activityTimePercent;
    }
}

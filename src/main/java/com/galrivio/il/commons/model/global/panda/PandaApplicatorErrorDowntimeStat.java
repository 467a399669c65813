/*
 * Describes one error of an applicator: its state, how often it occurred, how long it held the
 * applicator down, a text label for that time and two percentages. All of these are filled through
 * setters.
 */
package com.galrivio.il.commons.model.global.panda;

/**
 * Count and downtime of one applicator error.
 */
public class PandaApplicatorErrorDowntimeStat {

    private String error;
    private String state;
    /**
     * This is in whole seconds and is 0 when unset. downtimeLabel carries the same duration as
     * text and is set separately.
     */
    private int downtimeInSec;
    private String downtimeLabel;
    private int count;
    /**
     * Both percentages are set independently, and nothing here derives them from count or
     * downtimeInSec.
     */
    private float errorPercent;
    private float downtimePercent;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDowntimeInSec() {
        return downtimeInSec;
    }

    public void setDowntimeInSec(int downtimeInSec) {
        this.downtimeInSec = downtimeInSec;
    }

    public String getDowntimeLabel() {
        return downtimeLabel;
    }

    public void setDowntimeLabel(String downtimeLabel) {
        this.downtimeLabel = downtimeLabel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getErrorPercent() {
        return errorPercent;
    }

    public void setErrorPercent(float errorPercent) {
        this.errorPercent = errorPercent;
    }

    public float getDowntimePercent() {
        return downtimePercent;
    }

    public void setDowntimePercent(float downtimePercent) {
        this.downtimePercent = downtimePercent;
    }
}

/*
 * Describes one alarm of a system as text and counts filled through setters. It records which
 * system and component raised the alarm, its level, description and state, how often it occurred,
 * and when it was first and last seen.
 */
package com.galrivio.il.commons.model.global.panda;

/**
 * One alarm of a PANDA system with its count and first and last occurrence.
 */
public class PandaSystemAlarmDTO {

    /** system name */
    private String name;
    /** alarm level */
    private String type;
    /**
     * Stored as given. This class does no lookup or check on it.
     */
    private String componentName;
    private String description;
    /**
     * This is boxed, so a missing count is null rather than 0.
     */
    private Integer count;
    private String state;
    /**
     * Both occurrence times are kept as strings and never parsed here. Ordering them as times is
     * left to whoever reads the values.
     */
    private String firstOccurrence;
    private String lastOccurrence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFirstOccurrence() {
        return firstOccurrence;
    }

    public void setFirstOccurrence(String firstOccurrence) {
        this.firstOccurrence = firstOccurrence;
    }

    public String getLastOccurrence() {
        return lastOccurrence;
    }

    public void setLastOccurrence(String lastOccurrence) {
        this.lastOccurrence = lastOccurrence;
    }
}

/*
 * Lets a status be read from JSON and written back without losing properties it does not model. On
 * input, Jackson sets timestamp through its setter and passes every other property to setProperty.
 * On output, getProperties writes those entries at the top level beside timestamp.
 */
package com.galrivio.il.commons.model.global.panda;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status (heartbeat) reported by a PANDA system. Only the timestamp is interpreted; every other
 * property of the reported JSON is kept as it came and written back out unchanged.
 */
public class PandaSystemStatus {

    /** ISO-8601 instant of the status, e.g. "2024-01-01T10:00:00Z". */
    private String timestamp;

    /**
     * The LinkedHashMap keeps properties in the order they arrived. A name seen twice keeps its
     * later value.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the reported properties other than the timestamp
     */
    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Keeps one reported property other than the timestamp.
     *
     * @param name  property name
     * @param value property value
     */
    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}

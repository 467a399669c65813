/*
 * Mutable bean with the implicit no-argument constructor and three text properties, id, type and
 * description, all null until set.
 */
package com.galrivio.ilcore.visualization.model.config;

/**
 * A kind of event that occurs in a system: its id, type and description.
 */
public class EventTypeInfoDTO {
    private String eventId;
    private String eventType;
    private String description;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

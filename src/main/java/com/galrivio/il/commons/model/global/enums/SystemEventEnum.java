/*
 * Maps each numeric event id to an EventTypeEnum, and getEventById turns an id back into a
 * constant.
 */
package com.galrivio.il.commons.model.global.enums;

/**
 * System performance events by the numeric event id the analytics service reports.
 */
public enum SystemEventEnum {
    STAT_FELL_BELOW_EXPECTED(1, EventTypeEnum.STAT_FELL_BELOW_EXPECTED),
    CONSECUTIVE_NO_READ_LIMIT_EXCEEDED(2, EventTypeEnum.CONSECUTIVE_NO_READ_LIMIT_EXCEEDED),
    MOVING_AVG_READ_RATE_DEVIATION(3, EventTypeEnum.MOVING_AVG_READ_RATE_DEVIATION),
    /**
     * Id 0 belongs to UNKNOWN_EVENT, so 0 matches it directly and any unlisted id reaches it as
     * the fallback.
     */
    UNKNOWN_EVENT(0, EventTypeEnum.UNKNOWN);

    private final int eventId;
    private final EventTypeEnum eventType;

    SystemEventEnum(int eventId, EventTypeEnum eventType) {
        this.eventId = eventId;
        this.eventType = eventType;
    }

    public EventTypeEnum getEventType() {
        return eventType;
    }

    /**
     * Finds the event with the given id.
     *
     * @param eventId event id
     * @return the event, UNKNOWN_EVENT for an id that is not known
     */
    public static SystemEventEnum getEventById(int eventId) {
        // Walks values() in declaration order and returns the first match. For example, 2 gives
        // CONSECUTIVE_NO_READ_LIMIT_EXCEEDED, while 7 matches nothing and yields UNKNOWN_EVENT.
        for (SystemEventEnum event : values()) {
            if (event.eventId == eventId) {
                return event;
            }
        }
        return UNKNOWN_EVENT;
    }
}

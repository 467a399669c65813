package com.galrivio.il.commons.model.global.enums;

/**
 * Kind of a system performance event.
 */
public enum EventTypeEnum {
    /** A statistic fell below its expected read rate. */
    STAT_FELL_BELOW_EXPECTED,
    /** More consecutive no-reads than allowed. */
    CONSECUTIVE_NO_READ_LIMIT_EXCEEDED,
    /** The read rate deviated from its moving average by more than allowed. */
    MOVING_AVG_READ_RATE_DEVIATION,
    /** An event id that is not known here. */
    UNKNOWN
}

package com.galrivio.il.commons.model.global;

/**
 * Aggregated statistics of one device.
 */
public class DeviceAggregatedStatisticsDTO {
}

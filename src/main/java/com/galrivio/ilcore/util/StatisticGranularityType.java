package com.galrivio.ilcore.util;

/**
 * The granularity in which statistics are aggregated: per minute, per hour or per day.
 */
public enum StatisticGranularityType {
	/** One value per minute. */
	MINUTE,
	/** One value per hour. */
	HOURLY,
	/** One value per day. */
	DAILY
}

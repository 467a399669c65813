package com.galrivio.ilcore.util;

/**
 * The Enum StatisticTimeUnit enumerates all the unit type to be used for Statistics, e.g., years, months, weeks,
 * days, hours, minutes.
 */
public enum StatisticTimeUnit {
	
	/** The years. */
 years, 
 /** The months. */
 months, 
 /** The weeks. */
 weeks, 
 /** The days. */
 days, 
 /** The hours. */
 hours, 
 /** The minutes. */
 minutes
}

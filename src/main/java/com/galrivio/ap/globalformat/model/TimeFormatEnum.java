/*
 * Maps each format to a pattern string; ISO_24_HOUR and PURE_TIME_24HOUR_INCLUDE_SECONDS share one
 * pattern. Because settings store constant names, renaming a constant leaves stored values
 * unmatched.
 */
package com.galrivio.ap.globalformat.model;

/**
 * Date and time formats. ISO_24_HOUR and ISO_12_HOUR are the time formats a user can choose in
 * the settings (stored by their names); the PURE_* formats give only a date or only a time.
 */
public enum TimeFormatEnum {

	/** 24-hour clock, e.g. 14:05:09 */
	ISO_24_HOUR("HH:mm:ss"),
	/** 12-hour clock with AM/PM marker, e.g. 02:05:09 PM */
	ISO_12_HOUR("hh:mm:ss a"),
	/** date in US order, e.g. 03/31/2024 */
	PURE_DATE_LOCAL_US("MM/dd/yyyy"),
	/** 24-hour time without seconds, e.g. 14:05 */
	PURE_TIME_24HOUR("HH:mm"),
	/** 24-hour time with seconds, e.g. 14:05:09 */
	PURE_TIME_24HOUR_INCLUDE_SECONDS("HH:mm:ss");

	/**
	 * In the 12-hour pattern, hh runs 01 to 12 and a prints the locale's day-period marker.
	 */
	private final String pattern;

	TimeFormatEnum(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the pattern of this format, usable with DateTimeFormatter and SimpleDateFormat
	 */
	public String getPattern() {
		return pattern;
	}
}

/*
 * Turns dates into text by looking up the enum's pattern and formatting it in the JVM default zone
 * with US locale symbols.
 */
package com.galrivio.ap.globalformat.core;

import com.galrivio.ap.globalformat.model.TimeFormatEnum;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates with the patterns of {@link TimeFormatEnum}, in the server's time zone.
 */
public final class APDateTimeFormatter {

	private APDateTimeFormatter() {
	}

	/**
	 * Formats a date with the given format in the server's time zone (US symbols, e.g. AM/PM).
	 *
	 * @param date the date, may be null
	 * @param format the format
	 * @return the formatted text, or null when the date is null
	 */
	public static String formatDateTimeToString(Date date, TimeFormatEnum format) {
		if (date == null) {
			return null;
		}
		// A formatter is built per call from the pattern; Locale.US makes the marker of the
		// 12-hour format read AM or PM on any server.
		return DateTimeFormatter.ofPattern(getDateFormatInString(format), Locale.US)
				.format(APDateTimeConvertor.convertToLocalDateTime(date).atZone(ZoneId.systemDefault()));
	}

	/**
	 * @param format the format
	 * @return the pattern of the format, e.g. "MM/dd/yyyy"
	 */
	public static String getDateFormatInString(TimeFormatEnum format) {
		return format.getPattern();
	}
}

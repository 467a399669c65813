/*
 * Static conversions that all go through Instant and the JVM default zone, so results change with
 * the server's zone setting.
 */
package com.galrivio.ap.globalformat.core;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Converts between {@link Date}, {@link Instant}, {@link LocalDateTime} and epoch milliseconds.
 * Local date-times are in the server's time zone.
 */
public final class APDateTimeConvertor {

	private APDateTimeConvertor() {
	}

	/**
	 * @param date a date (also java.sql dates and timestamps)
	 * @return the local date-time of the date in the server's time zone
	 */
	public static LocalDateTime convertToLocalDateTime(Date date) {
		// Goes through getTime() instead of toInstant(), because java.sql.Date.toInstant() throws
		// UnsupportedOperationException; this way every Date subclass works.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
	}

	/**
	 * @param instant an instant
	 * @return the local date-time of the instant in the server's time zone
	 */
	public static LocalDateTime convertToLocalDateTime(Instant instant) {
		return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
	}

	/**
	 * @param localDateTime a local date-time in the server's time zone
	 * @return the instant it stands for
	 */
	public static Instant convertToInstant(LocalDateTime localDateTime) {
		// A local time in a spring-forward gap moves later by the length of the gap; one in an
		// autumn overlap takes the earlier offset, per ZonedDateTime rules.
		return localDateTime.atZone(ZoneId.systemDefault()).toInstant();
	}

	/**
	 * @param localDateTime a local date-time in the server's time zone
	 * @return the date it stands for
	 */
	public static Date convertToDate(LocalDateTime localDateTime) {
		// Builds on convertToInstant, so the gap and overlap handling above applies.
		return Date.from(convertToInstant(localDateTime));
	}

	/**
	 * @param localDateTime a local date-time in the server's time zone
	 * @return its epoch milliseconds
	 */
	public static long convertToMillis(LocalDateTime localDateTime) {
		return convertToInstant(localDateTime).toEpochMilli();
	}
}

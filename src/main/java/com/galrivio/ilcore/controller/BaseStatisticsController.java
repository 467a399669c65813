/*
 * Validates and converts the optional startTime and endTime parameters: parse trims the text and
 * maps blank input to null, checkDates applies the order rules to the parsed values, and the two
 * UTC methods move a value to offset Z.
 */
package com.galrivio.ilcore.controller;

import com.galrivio.ap.global.exception.ParameterValidationException;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Date checks shared by the statistics and status controllers. The optional startTime and endTime
 * request parameters are ISO-8601 zoned date-times such as 2021-02-01T12:12:12Z.
 */
public abstract class BaseStatisticsController {

	/**
	 * Rejects a time that cannot be read, an end time without a start time, and a start time after
	 * the end time. Both times missing, a start time alone, or equal times pass.
	 *
	 * @param startTime the start time, may be null or empty
	 * @param endTime the end time, may be null or empty
	 * @throws ParameterValidationException if the times are rejected
	 */
	protected void checkDates(String startTime, String endTime) throws ParameterValidationException {
		ZonedDateTime start = parse(startTime, "startTime");
		ZonedDateTime end = parse(endTime, "endTime");
		// An open-ended range must still have a start.
		if (start == null && end != null) {
			throw new ParameterValidationException("startTime must be set if using endTime");
		}
		// isAfter compares instants, not clock readings: a start of 2021-02-01T12:00+02:00 with an
		// end of 2021-02-01T11:00Z passes, since the start is 10:00Z.
		if (start != null && end != null && start.isAfter(end)) {
			throw new ParameterValidationException("Start date cannot be after end date!");
		}
	}

	/**
	 * @param startTime the start time, may be null or empty
	 * @return the start time in UTC, or null when not given
	 * @throws ParameterValidationException if the time cannot be read
	 */
	protected ZonedDateTime parseStartTimeToUTC(String startTime) throws ParameterValidationException {
		return toUTC(parse(startTime, "startTime"));
	}

	/**
	 * @param endTime the end time, may be null or empty
	 * @return the end time in UTC, or null when not given
	 * @throws ParameterValidationException if the time cannot be read
	 */
	protected ZonedDateTime parseEndTimeToUTC(String endTime) throws ParameterValidationException {
		return toUTC(parse(endTime, "endTime"));
	}

	private static ZonedDateTime toUTC(ZonedDateTime time) {
		// Keeps the instant, so 2021-02-01T12:12:12+02:00 becomes 2021-02-01T10:12:12Z.
		return time == null ? null : time.withZoneSameInstant(ZoneOffset.UTC);
	}

	private static ZonedDateTime parse(String time, String name) throws ParameterValidationException {
		// Text that is only whitespace also counts as not given.
		if (StringUtils.isBlank(time)) {
			return null;
		}
		try {
			// ZonedDateTime.parse needs an offset or zone, so 2021-02-01T12:12:12 on its own is
			// rejected.
			return ZonedDateTime.parse(time.trim());
		} catch (DateTimeParseException e) {
			// The message names the parameter and shows the input as it was received, before
			// trimming.
			throw new ParameterValidationException(name + " " + time + " is not an ISO-8601 date-time such as 2021-02-01T12:12:12Z");
		}
	}
}

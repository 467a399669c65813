package com.galrivio.ilcore.util;

import com.galrivio.ap.global.exception.ParameterValidationException;

import java.time.LocalDateTime;

import org.springframework.stereotype.Component;

/**
 * WebServiceUtils provides methods to perform operations such as parsing for SystemStatistics, etc.
 * 
 */
@Component
public class WebServiceUtils {

	/**
	 * Calculates the start date by going back the given duration from the end date.
	 * 
	 * @param duration
	 *            the amount of time units to go back.
	 * @param historyDurationUnit
	 *            timeUnit (years, months, days, etc) based on which start date is
	 *            calculated.
	 * @param endDate
	 *            is refer as last/latest date.
	 * @return A LocalDateTime instance, which stores start date.
	 */
	public LocalDateTime getStartDate(Long duration, StatisticTimeUnit historyDurationUnit, LocalDateTime endDate)
			throws ParameterValidationException {
		// Both duration and endDate must be non-null, or the unboxing or the minus call throws
		// NullPointerException.
		LocalDateTime startDate;
		if (historyDurationUnit == null)
			throw new ParameterValidationException(
					"Provided timeUnit value is incorrect. Correct values are: years, months, weeks, days, hours, minutes");
		// Months and years are subtracted by calendar fields and clamp to the last valid day of
		// the month, so the span varies in length.
		switch (historyDurationUnit) {
		case minutes:
			startDate = endDate.minusMinutes(duration);
			break;
		case hours:
			startDate = endDate.minusHours(duration);
			break;
		case days:
			startDate = endDate.minusDays(duration);
			break;
		case weeks:
			startDate = endDate.minusWeeks(duration);
			break;
		case months:
			startDate = endDate.minusMonths(duration);
			break;
		case years:
			startDate = endDate.minusYears(duration);
			break;
		default:
			// Only reached for enum values not listed above, and falls back to hours.
			startDate = endDate.minusHours(duration);
			break;
		}
		return startDate;
	}

	/**
	 * Parse the time unit of systemStatistics.
	 *
	 * @param granularity
	 *            the granularity
	 * @return the granularity type, or null if the time unit has none
	 */
	public StatisticGranularityType parseGranularity(StatisticTimeUnit granularity) {
		// Returns null for weeks, months and years, so callers must check the result. A null
		// argument throws NullPointerException at the switch.
		StatisticGranularityType result = null;
		switch (granularity) {
		case minutes:
			result = StatisticGranularityType.MINUTE;
			break;
		case hours:
			result = StatisticGranularityType.HOURLY;
			break;
		case days:
			result = StatisticGranularityType.DAILY;
			break;
		default:
			break;
		}
		return result;
	}
}

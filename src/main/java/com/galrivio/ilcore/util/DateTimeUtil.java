/*
 * Formats epoch times and 24-hour clock texts as locale-dependent text. Both public methods
 * resolve the locale through toLocale and build a new DateTimeFormatter on each call, so the
 * component holds no state besides its logger and constant patterns. Bad input is logged and
 * turned into null or the unchanged input rather than thrown.
 */
package com.galrivio.ilcore.util;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Formats dates and times for a UI locale such as "en_US" or "de-DE", in the server's time zone.
 */
@Component
public class DateTimeUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DateTimeUtil.class);

    /**
     * "hh" is the clock hour 01–12 padded to two digits and "a" is the locale's AM/PM text, so
     * 14:05 becomes "02:05 PM" with "en-US".
     */
    private static final String PATTERN_12_HOUR = "hh:mm a";
    private static final String PATTERN_12_HOUR_SECONDS = "hh:mm:ss a";

    /**
     * Formats an epoch time with a pattern in the given locale.
     *
     * @param pattern the pattern, e.g. "MM/dd/yyyy"
     * @param epochMillis the time in epoch milliseconds
     * @param locale the locale, "en_US" and "en-US" alike; null or empty gives the server locale
     * @return the formatted text, or null if the pattern is invalid
     */
    public String getDateByLocale(String pattern, long epochMillis, String locale) {
        try {
            // The instant is placed in the JVM default zone before formatting, so the same millis
            // can fall on a different calendar day on servers in other zones. ofPattern throws
            // IllegalArgumentException for a bad pattern, which the catch turns into null.
            return DateTimeFormatter.ofPattern(pattern, toLocale(locale))
                    .format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
        } catch (IllegalArgumentException e) {
            LOG.warn("Cannot format date with pattern {}: {}", pattern, e.getMessage());
            return null;
        }
    }

    /**
     * Turns a 24-hour time such as "14:05" or "14:05:09" into the 12-hour form of the locale, e.g.
     * "02:05 PM".
     *
     * @param time24 the time in 24-hour form
     * @param locale the locale
     * @param includeSeconds whether the result shows seconds
     * @return the 12-hour time, or the input unchanged if it cannot be read
     */
    public String get12HourTimeByLocale(String time24, String locale, boolean includeSeconds) {
        // Null, empty or whitespace-only input is returned as it is, without a parse attempt or a
        // log entry.
        if (StringUtils.isBlank(time24)) {
            return time24;
        }
        try {
            // LocalTime.parse uses the ISO local time format, which accepts "14:05" and "14:05:09"
            // but not "2:05" or "14.05". Surrounding whitespace is trimmed first.
            LocalTime time = LocalTime.parse(time24.trim());
            return DateTimeFormatter.ofPattern(includeSeconds ? PATTERN_12_HOUR_SECONDS : PATTERN_12_HOUR, toLocale(locale))
                    .format(time);
        } catch (DateTimeParseException e) {
            LOG.warn("Cannot read time {}: {}", time24, e.getMessage());
            return time24;
        }
    }

    private static Locale toLocale(String locale) {
        if (StringUtils.isBlank(locale)) {
            return Locale.getDefault();
        }
        // Underscores become hyphens so "en_US" reads as the language tag "en-US". forLanguageTag
        // does not throw on a malformed tag; it ignores the first ill-formed subtag and everything
        // after it.
        return Locale.forLanguageTag(locale.trim().replace('_', '-'));
    }
}

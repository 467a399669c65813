/*
 * Parses free-form inputs into plain values: device read lists become ordered sets, condition text
 * becomes an array, and a duration with its unit becomes a start date counted back from an end
 * date. Each helper is stateless and answers blank or null input with an empty result or a neutral
 * default.
 */
package com.galrivio.il.commons.util;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers shared by the object data and statistics code.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Decodes the read list of a barcode, the list of device numbers that read it, written as
     * numbers separated by commas, semicolons or spaces (optionally in brackets), e.g. "[1, 3;4]".
     * Repeated entries appear once, in the order first seen.
     *
     * @param readlist the read list text
     * @return the entries, empty for a null or blank text
     */
    public static Set<String> decodeReadList(String readlist) {
        // LinkedHashSet keeps the first-seen order and drops repeats, so "3,1,3" gives [3, 1].
        Set<String> result = new LinkedHashSet<>();
        if (StringUtils.isBlank(readlist)) {
            return result;
        }
        // Any of the bracket characters is removed from both ends, not only matched pairs; for
        // example "[1, 3;4]" becomes "1, 3;4" and then splits into 1, 3 and 4.
        String list = StringUtils.strip(readlist.trim(), "[]{}()");
        for (String entry : list.split("[,;\\s]+")) {
            // A leading separator makes split return an empty first token, which is skipped here.
            if (!entry.isEmpty()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Splits a comma separated condition text, trimming each condition and dropping empty ones.
     * "NoRead, MultiRead" gives ["NoRead", "MultiRead"].
     *
     * @param conditions the condition text
     * @return the conditions, empty for a null or blank text
     */
    public static String[] splitConditionsbyComma(String conditions) {
        if (StringUtils.isBlank(conditions)) {
            return new String[0];
        }
        // For example, "a,,b" splits into "a", "" and "b", and the empty entry is dropped.
        return Arrays.stream(conditions.split(",")).map(String::trim).filter(c -> !c.isEmpty()).toArray(String[]::new);
    }

    /**
     * Moves endDate back by duration in the named unit (seconds, minutes, hours, days, weeks,
     * months or years, matched without regard to case). Months and years step back by calendar
     * amounts. Any other unit, or none, is taken as hours.
     *
     * @param duration            how far to go back
     * @param historyDurationUnit unit of the duration
     * @param endDate             the end of the period
     * @return the start of the period
     */
    public static LocalDateTime getStartDate(Long duration, String historyDurationUnit, LocalDateTime endDate) {
        // A null duration counts as 0, so endDate comes back unchanged; endDate itself must not be
        // null.
        long amount = duration != null ? duration : 0L;
        // A null unit lowercases to null and defaultString turns it into "", which falls to hours;
        // "Days" matches as "days".
        switch (StringUtils.defaultString(StringUtils.lowerCase(historyDurationUnit))) {
        case "seconds":
            return endDate.minusSeconds(amount);
        case "minutes":
            return endDate.minusMinutes(amount);
        case "days":
            return endDate.minusDays(amount);
        case "weeks":
            return endDate.minusWeeks(amount);
        case "months":
            return endDate.minusMonths(amount);
        case "years":
            return endDate.minusYears(amount);
        case "hours":
        default:
            return endDate.minusHours(amount);
        }
    }
}

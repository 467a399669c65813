package com.galrivio.ilcore.util;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.ap.globalformat.core.APDateTimeFormatter;
import com.galrivio.ap.globalformat.core.APDateTimeUtil;
import com.galrivio.ap.globalformat.model.TimeFormatEnum;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.ISoftwareSettingsService;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Transforms the date to a lot of different ways.
 *
 */
@Component
public class DateParseUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateParseUtil.class);

    private static final String UNDEFINED = "undefined";

    private static final String DEFAULT = "en-US";

    private static final String DEFAULT_LOCALE = "en_US";

    private UnitAndTimeConfig unitAndTimeConfig;

    private ISoftwareSettingsService softwareSettings;

    private ILocalizedMessagesService localizationService;

    private DateTimeUtil dateTimeUtil;

    /**
     * These caches are static, so all instances share them. Keys hold the date with the locale,
     * and the time with the seconds flag, the locale and the time format, so an entry is reused
     * only for the same text.
     */
    private static Map<String, String> DATE_CACHE = new ConcurrentHashMap<>();

    private static Map<String, String> TIME_CACHE = new ConcurrentHashMap<>();

    /**
     * This holds the time format that the TIME_CACHE entries were built with. When the configured
     * format differs from it, TIME_CACHE is cleared.
     */
    private static TimeFormatEnum cachedTimeForFormat = null;

    /**
     * The labels per locale, each loaded while it is missing or empty.
     */
    private static Map<String, Map<String, String>> MSG_CACHE = new ConcurrentHashMap<>();

    /**
     * The Setter for the Date Time as defined in server.
     * @param unitAndTimeConfig {@link UnitAndTimeConfig}
     */
    public void setUnitAndTimeConfig(UnitAndTimeConfig unitAndTimeConfig) {

        this.unitAndTimeConfig = unitAndTimeConfig;

    }

    /**
     * @param softwareSettings the softwareSettings to set
     */
    @Autowired
    public void setSoftwareSettings(ISoftwareSettingsService softwareSettings) {
        this.softwareSettings = softwareSettings;
    }

    /**
     * @param localizationService the localizationService to set
     */
    @Autowired
    public void setLocalizationService(ILocalizedMessagesService localizationService) {
        this.localizationService = localizationService;
    }

    /**
     * @return the dateTimeUtil
     */
    public DateTimeUtil getDateTimeUtil() {
        return dateTimeUtil;
    }

    /**
     * @param dateTimeUtil the dateTimeUtil to set
     */
    @Autowired
    public void setDateTimeUtil(DateTimeUtil dateTimeUtil) {
        this.dateTimeUtil = dateTimeUtil;
    }

    /**
     * Transforms the date time to strings. If formatCurrentDateToToday is set, a date on the current day is shown
     * as today.
     *
     * @param date of type {@link Date}
     * @param formatCurrentDateToToday is to be formatted to today
     * @param includeSeconds whether the time includes seconds
     * @param locale the locale to format for
     * @return date time string
     */
    public String parseDate(Date date, boolean formatCurrentDateToToday, boolean includeSeconds, String locale) {

        // A null date yields an empty string, not a placeholder.
        if (date == null) {
            return StringUtils.EMPTY;
        }

        // A call without a locale reads the labels of en_US.
        String labelLocale = locale != null ? locale : DEFAULT_LOCALE;
        try {

            // A failed load is only logged. The method continues with the "!!!common:...!!!"
            // placeholders below.
            if (ObjectUtils.isEmpty(MSG_CACHE.get(labelLocale))) {
                Map<String, String> labels = localizationService.getLocalizedLabelsMap("common", labelLocale);
                if (labels != null) {
                    MSG_CACHE.put(labelLocale, labels);
                }
            }

        } catch (BaseException e) {

            LOGGER.warn("Failed to retrieve the common message set for locale {}", locale);
            LOGGER.trace(e.getMessage(), e);

        }

        Map<String, String> messages = MSG_CACHE.getOrDefault(labelLocale, Collections.emptyMap());
        Date today = APDateTimeUtil.getCurrentDate();
        LocalDateTime ldt = APDateTimeConvertor.convertToLocalDateTime(date);
        LocalDateTime localToday = APDateTimeConvertor.convertToLocalDateTime(today);
        String pureDate = null, pureTime = null;
        String todayText;

        // Both the day of year and the year must match, otherwise the same calendar day in a
        // different year would show as today.
        if (formatCurrentDateToToday && localToday.getDayOfYear() == ldt.getDayOfYear()
                && localToday.getYear() == ldt.getYear()) {

            if (messages.containsKey("today")) {

                todayText = messages.get("today");

            } else {

                todayText = "!!!common:today!!!";

            }

            pureDate = todayText;

        } else {

            pureDate = APDateTimeFormatter.formatDateTimeToString(date, TimeFormatEnum.PURE_DATE_LOCAL_US);

            if (!StringUtils.isEmpty(locale)
                    && (!DEFAULT.equalsIgnoreCase(locale) && !DEFAULT_LOCALE.equalsIgnoreCase(locale))) {

                String dateKey = ldt.toLocalDate() + "|" + locale;
                if (DATE_CACHE.containsKey(dateKey)) {

                    pureDate = DATE_CACHE.get(dateKey);

                } else {

                    String localizedDate = dateTimeUtil.getDateByLocale(
                            APDateTimeFormatter.getDateFormatInString(TimeFormatEnum.PURE_DATE_LOCAL_US),
                            date.getTime(), locale);

                    // If no localized date comes back, the US-pattern date computed above is kept.
                    pureDate = localizedDate != null ? localizedDate : pureDate;

                    DATE_CACHE.put(dateKey, pureDate);

                }
            }
        }

        UnitAndTimeConfig unitAndTimeConfig = softwareSettings.getUatConfig();

        // The configuration is read again on every call, so a format change takes effect on the
        // next call without a restart.
        if (unitAndTimeConfig != null && unitAndTimeConfig.getTimeFormat() != null
                && !unitAndTimeConfig.getTimeFormat().equals(cachedTimeForFormat)) {

            TIME_CACHE.clear();

        }

        String timeKey = ldt.toLocalTime() + "|" + includeSeconds + "|" + locale + "|"
                + (unitAndTimeConfig != null ? unitAndTimeConfig.getTimeFormat() : null);
        if (TIME_CACHE.containsKey(timeKey)) {

            pureTime = TIME_CACHE.get(timeKey);

        } else {

            String defaultDateTime =
                    messages.containsKey(UNDEFINED) ? messages.get(UNDEFINED) : "!!!common:undefined!!!";

            TimeFormatEnum timeFormat = null;

            // Without a configuration the result is only the "undefined" text, with no date part.
            if (unitAndTimeConfig == null) {

                return defaultDateTime;

            }

            // The time is always formatted as 24-hour first, and the 12-hour case converts it
            // afterwards.
            timeFormat = includeSeconds ? TimeFormatEnum.PURE_TIME_24HOUR_INCLUDE_SECONDS
                    : TimeFormatEnum.PURE_TIME_24HOUR;

            pureTime = APDateTimeFormatter.formatDateTimeToString(date, timeFormat);

            // When no format is configured, the 12-hour form is used.
            TimeFormatEnum appTimeFormat =
                    unitAndTimeConfig.getTimeFormat() != null ? unitAndTimeConfig.getTimeFormat()
                            : TimeFormatEnum.ISO_12_HOUR;

            switch (appTimeFormat) {

                case ISO_24_HOUR:

                    break;

                case ISO_12_HOUR:

                    pureTime = dateTimeUtil.get12HourTimeByLocale(pureTime, locale, includeSeconds);

                    break;

                default:

                    // Any other format returns the "undefined" text, and nothing is stored in
                    // TIME_CACHE.
                    return defaultDateTime;

            }

            cachedTimeForFormat = unitAndTimeConfig.getTimeFormat();

            TIME_CACHE.put(timeKey, pureTime);

        }

        // For example, a formatted date and time of 14:05 joined this way give "Today, 14:05".
        return pureDate + Constants.COMMA_STR + pureTime;

    }

    /**
     * Transforms the date time to strings. If formatCurrentDateToToday is set, a date on the current day is shown
     * as today.
     *
     * @param date of type {@link Instant}
     * @param formatCurrentDateToToday is to be formatted to today
     * @param includeSeconds whether the time includes seconds
     * @param locale the locale to format for
     * @return date time string
     */
    public String parseDate(Instant date, boolean formatCurrentDateToToday, boolean includeSeconds, String locale) {

        if (date == null) {
            return StringUtils.EMPTY;
        }

        // A null Instant returns an empty string above, so Date.from is never given null.
        return parseDate(Date.from(date), formatCurrentDateToToday, includeSeconds, locale);

    }

}

package com.galrivio.ilcore.util.convertor;

import com.galrivio.as.models.common.v1.DateDTO;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * Builds the date DTOs the UI shows: the epoch time and a label formatted for a locale.
 */
public interface IConvertorUtility {

    /**
     * @param date the date, may be null
     * @param formatCurrentDateToToday whether a date of today is labelled as today
     * @param includeSeconds whether the label shows seconds
     * @param locale the locale of the label
     * @return the DTO, or null for a null date
     */
    DateDTO createDateDTO(Instant date, boolean formatCurrentDateToToday, boolean includeSeconds, String locale);

    /**
     * @param date the date, may be null
     * @param formatCurrentDateToToday whether a date of today is labelled as today
     * @param includeSeconds whether the label shows seconds
     * @param locale the locale of the label
     * @return the DTO, or null for a null date
     */
    DateDTO createDateDTO(Date date, boolean formatCurrentDateToToday, boolean includeSeconds, String locale);

    /**
     * @param date the date in the server's time zone, may be null
     * @param formatCurrentDateToToday whether a date of today is labelled as today
     * @param includeSeconds whether the label shows seconds
     * @param locale the locale of the label
     * @return the DTO, or null for a null date
     */
    DateDTO createDateDTO(LocalDateTime date, boolean formatCurrentDateToToday, boolean includeSeconds, String locale);
}

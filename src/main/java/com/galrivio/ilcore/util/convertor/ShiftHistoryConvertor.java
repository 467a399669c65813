/*
 * Rewrites a shift from AAP in place for display. Start and end dates are rebuilt from their epoch
 * milliseconds through IConvertorUtility, and a missing day label is then taken from the rebuilt
 * start label.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.common.v1.ShiftHistoryDTO;

import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Prepares the shifts AAP reports for display: labelled start and end times and the day label.
 */
@Component
public class ShiftHistoryConvertor {

    @Autowired
    private IConvertorUtility convertorUtility;

    /**
     * Relabels the start and end time of a shift for the locale and, when AAP sent no day label,
     * takes the day part of the start label.
     *
     * @param shift the shift as AAP sent it
     * @param formatCurrentDateToToday whether a time of today is shown as today
     * @param locale the locale
     * @return the same shift, changed
     */
    public ShiftHistoryDTO formatForDisplay(ShiftHistoryDTO shift, boolean formatCurrentDateToToday, String locale) {
        if (shift == null) {
            return null;
        }
        // The times are relabelled first, so a derived day label comes from the localized start
        // label and not the one AAP sent.
        shift.setStartTime(relabel(shift.getStartTime(), formatCurrentDateToToday, locale));
        shift.setEndTime(relabel(shift.getEndTime(), formatCurrentDateToToday, locale));
        // split keeps the whole label when it has no comma, and a label starting with a comma
        // yields an empty day label.
        if (StringUtils.isEmpty(shift.getDayLabel()) && shift.getStartTime() != null && shift.getStartTime().getLabel() != null) {
            // Like the current shift: the start label's text before its first comma, e.g. "Today".
            shift.setDayLabel(shift.getStartTime().getLabel().split(",")[0]);
        }
        return shift;
    }

    private DateDTO relabel(DateDTO date, boolean formatCurrentDateToToday, String locale) {
        // A null date, or one without a timestamp, is returned unchanged.
        if (date == null || date.getDate() == null) {
            return date;
        }
        // A new DateDTO replaces the old one; only its epoch-millisecond value is carried over.
        return convertorUtility.createDateDTO(Instant.ofEpochMilli(date.getDate()), formatCurrentDateToToday, false, locale);
    }
}

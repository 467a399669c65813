/*
 * Turns an Instant, Date or LocalDateTime into a DateDTO that holds epoch milliseconds plus a
 * locale-formatted label. The Date and LocalDateTime overloads each convert their input to an
 * Instant and hand it to the Instant overload, so all three share one path. The label comes from
 * the injected DateParseUtil, which must be set through setDateUtil before any call.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.ilcore.util.DateParseUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConvertorUtility implements IConvertorUtility {

    /**
     * Utility for date related operations
     */
    private DateParseUtil dateUtil;

    /*
     * (non-Javadoc)
     * @see com.galrivio.ilcore.util.convertor.IConvertorUtility#createDateDTO(java.time.Instant, boolean, boolean, java.lang.String)
     */
    @Override
    public DateDTO createDateDTO(final Instant date, final boolean formatCurrentDateToToday, final boolean includeSeconds, final String locale) {
        // Null input gives null rather than an empty DTO, so callers must check the result before
        // using it.
        if (date == null) {
            return null;
        }

        final DateDTO dateDTO = new DateDTO();

        // set epoch date as is
        dateDTO.setDate(date.toEpochMilli());

        // format date for label based on Human readable format. Also include seconds if <code>includeSeconds</code> is true
        dateDTO.setLabel(dateUtil.parseDate(Date.from(date), formatCurrentDateToToday, includeSeconds, locale));
        return dateDTO;
    }

    /*
     * (non-Javadoc)
     * @see com.galrivio.ilcore.util.convertor.IConvertorUtility#createDateDTO(java.util.Date, boolean, boolean, java.lang.String)
     */
    @Override
    public DateDTO createDateDTO(final Date date, final boolean formatCurrentDateToToday, final boolean includeSeconds, final String locale) {
        if (date == null) {
            return null;
        }
        // Goes through getTime milliseconds, so a Date holding 1500 ms becomes
        // Instant.ofEpochMilli(1500); no precision is lost because Date only carries milliseconds.
        return createDateDTO(Instant.ofEpochMilli(date.getTime()), formatCurrentDateToToday, includeSeconds, locale);
    }

    /*
     * (non-Javadoc)
     * @see com.galrivio.ilcore.util.convertor.IConvertorUtility#createDateDTO(java.time.LocalDateTime, boolean, boolean, java.lang.String)
     */
    @Override
    public DateDTO createDateDTO(final LocalDateTime date, final boolean formatCurrentDateToToday, final boolean includeSeconds, final String locale) {
        if (date == null) {
            return null;
        }
        // LocalDateTime has no zone, so the zone used to fix the instant is chosen inside
        // APDateTimeConvertor.convertToInstant, not here.
        return createDateDTO(APDateTimeConvertor.convertToInstant(date), formatCurrentDateToToday, includeSeconds, locale);
    }

    /**
     * Setter injection: until Spring calls this, dateUtil is null and the label step of the
     * Instant overload would throw NullPointerException.
     */
    @Autowired
    public void setDateUtil(final DateParseUtil dateUtil) {
        this.dateUtil = dateUtil;
    }
}

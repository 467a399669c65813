/*
 * Supplies the server's current date and time as a locale-formatted string. The injected
 * unit-and-time setting chooses the 12- or 24-hour pattern, and DateTimeUtil formats the current
 * time in that pattern. @Primary makes Spring choose this bean when more than one
 * IServerDateTimeService is available.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.ap.globalformat.model.TimeFormatEnum;
import com.galrivio.ap.services.settings.dto.ServerDateTimeDTO;
import com.galrivio.ap.services.settings.service.IServerDateTimeService;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;
import com.galrivio.ilcore.util.DateTimeUtil;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class ServerDateTimeService implements IServerDateTimeService {

    /**
     * Injected by the setter below; it decides which pattern getServerDateTime uses.
     */
    private UnitAndTimeConfig unitAndTimeConfig;

    @Autowired
    private DateTimeUtil dateTimeUtil;

    /**
     * Patterns with weekday, month, day, year, time and zone name; the 12-hour form adds an AM/PM
     * marker.
     */
    private static final String PATTERN_12_HOUR = "EEE MMM dd yyyy hh:mm:ss a zzz";
    private static final String PATTERN_24_HOUR = "EEE MMM dd yyyy HH:mm:ss zzz";

    @Autowired
    public void setUnitAndTimeConfig(UnitAndTimeConfig unitAndTimeConfig) {
        this.unitAndTimeConfig = unitAndTimeConfig;
    }

    @Override
    public ServerDateTimeDTO getServerDateTime(String locale) {

        String serverDateTime;

        // Only ISO_12_HOUR selects the 12-hour pattern; any other value, including null, selects
        // the 24-hour one.
        if (TimeFormatEnum.ISO_12_HOUR.equals(unitAndTimeConfig.getTimeFormat())) {
            serverDateTime = dateTimeUtil.getDateByLocale(PATTERN_12_HOUR, APDateTimeConvertor.convertToMillis(LocalDateTime
                    .now()), locale);
        } else {
            serverDateTime = dateTimeUtil.getDateByLocale(PATTERN_24_HOUR, APDateTimeConvertor.convertToMillis(LocalDateTime
                    .now()), locale);

        }

        return new ServerDateTimeDTO(serverDateTime);
    }


}

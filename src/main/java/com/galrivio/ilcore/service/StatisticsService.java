/*
 * Fetches a system's statistic counts from AAP and turns each statistics array into read rate
 * entries through AggregatedStatisticsUtil.toReadRates, so the rate arithmetic is not in this
 * class. The granular method flattens the granules into one list, and each entry carries its
 * granule's time as a localized date. The aggregated method copies the counts into one DTO and
 * returns null when AAP gives no body. Both requests go through AggregatedStatisticsUtil.getCounts
 * with the shared RestOperations and AAP base URL.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.StatisticReadRateDTO;
import com.galrivio.il.commons.model.global.AggregatedStatisticsReadRateDTO;
import com.galrivio.il.commons.model.global.SystemAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.util.StatisticGranularityType;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;

import java.net.URI;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Reads the statistic counts of a system from AAP and computes the read rates:
 * GET /fa/api/v1/facility/{f}/system/{s}/statistics/aggregated?startTime&endTime gives
 * {validObjectCount, inValidObjectCount, statistics: [count records]};
 * GET /fa/api/v1/facility/{f}/system/{s}/statistics/readrate?startTime&endTime&granularity gives a list
 * of granules {time (epoch milliseconds, UTC), statistics: [count records]}.
 */
@Service
public class StatisticsService implements IStatisticsService {

    /**
     * Passed to getCounts together with "system {id}" to name what was being fetched.
     */
    private static final String STATISTICS = "system statistics";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Autowired
    private IConvertorUtility convertorUtil;

    @Override
    public Collection<StatisticReadRateDTO> getSystemReadRateByGranularity(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end, StatisticGranularityType granularity, String locale) throws BaseException {
        // The range is checked before the granularity and before any request is sent, so a bad
        // range fails without network traffic.
        AggregatedStatisticsUtil.validateRange(start, end);
        if (granularity == null) {
            throw new ParameterValidationException("The granularity must be minutes, hours or days");
        }
        // createUri builds the base URI with the range. Granularity is added after it as the enum
        // constant's name.
        URI uri = UriComponentsBuilder.fromUri(AggregatedStatisticsUtil.createUri(config.getAapUrl(), facilityId,
                "/system/" + systemId + "/statistics/readrate", start, end))
                .queryParam("granularity", granularity.name()).build().toUri();
        JsonNode granules = AggregatedStatisticsUtil.getCounts(restOperations, uri, STATISTICS, "system " + systemId);
        List<StatisticReadRateDTO> result = new ArrayList<>();
        // A missing body or a body that is not a JSON array gives an empty list, not an error.
        if (granules == null || !granules.isArray()) {
            return result;
        }
        // Each granule adds one entry per statistic. Three granules with two statistics each give
        // six entries, grouped by granule in response order.
        for (JsonNode granule : granules) {
            // A granule without a readable "time" yields null here. Its entries are still added
            // but have no pointOfTime.
            Long time = AggregatedStatisticsUtil.number(granule, "time");
            for (AggregatedStatisticsReadRateDTO statistic : AggregatedStatisticsUtil.toReadRates(granule.get("statistics"))) {
                StatisticReadRateDTO dto = new StatisticReadRateDTO();
                dto.setStatisticName(statistic.getStatisticName());
                dto.setConditionName(statistic.getConditionName());
                dto.setReadRate(statistic.getReadRate());
                dto.setExpectedReadRate(statistic.getExpectedReadRate());
                if (time != null) {
                    // The epoch milliseconds are read as a UTC Instant before being turned into a
                    // date DTO for the caller's locale.
                    dto.setPointOfTime(convertorUtil.createDateDTO(Instant.ofEpochMilli(time), false, false, locale));
                }
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * The total count is left to the caller; validObjectCount and inValidObjectCount are as AAP
     * counted them.
     */
    @Override
    public SystemAggregatedStatisticsDTO getIntervalAggregatedReadRate(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        // This getCounts overload takes the URL parts and the range instead of a built URI.
        JsonNode counts = AggregatedStatisticsUtil.getCounts(restOperations, config.getAapUrl(), facilityId,
                "/system/" + systemId + "/statistics/aggregated", start, end, STATISTICS, "system " + systemId);
        // Both a missing body and a JSON null give null, so callers must check for null rather
        // than expect an empty DTO.
        if (counts == null || counts.isNull()) {
            return null;
        }
        SystemAggregatedStatisticsDTO result = new SystemAggregatedStatisticsDTO();
        result.setSystemId(systemId);
        result.setValidObjectCount(AggregatedStatisticsUtil.number(counts, "validObjectCount"));
        result.setInValidObjectCount(AggregatedStatisticsUtil.number(counts, "inValidObjectCount"));
        // A missing "statistics" field is passed to toReadRates as null.
        result.setStatistics(AggregatedStatisticsUtil.toReadRates(counts.get("statistics")));
        return result;
    }
}

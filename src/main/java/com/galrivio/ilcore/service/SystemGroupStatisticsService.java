/*
 * Works like the aggregated read rate of a single system, but on a system group path. It sends one
 * AAP request through AggregatedStatisticsUtil.getCounts, copies the two object counts, and turns
 * the statistics array into read rates with toReadRates. There is no granular variant and no range
 * check here beyond what getCounts does.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.SystemGroupAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * Reads the statistic counts of a system group from AAP
 * (GET /fa/api/v1/facility/{f}/systemGroup/{g}/statistics/aggregated?startTime&endTime gives
 * {validObjectCount, inValidObjectCount, statistics: [count records]}) and computes the read rates.
 */
@Service
public class SystemGroupStatisticsService implements ISystemGroupStatisticsService {

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Override
    public SystemGroupAggregatedStatisticsDTO getIntervalAggregatedReadRate(String facilityId, String systemGroupId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        // The last two arguments only name the request: the kind of data and the group it was for.
        JsonNode counts = AggregatedStatisticsUtil.getCounts(restOperations, config.getAapUrl(), facilityId,
                "/systemGroup/" + systemGroupId + "/statistics/aggregated", start, end, "system group statistics",
                "system group " + systemGroupId);
        // A missing body or a JSON null gives null instead of a DTO with zero counts.
        if (counts == null || counts.isNull()) {
            return null;
        }
        SystemGroupAggregatedStatisticsDTO result = new SystemGroupAggregatedStatisticsDTO();
        // The group id is taken from the request, not from the AAP body.
        result.setSystemGroupId(systemGroupId);
        result.setValidObjectCount(AggregatedStatisticsUtil.number(counts, "validObjectCount"));
        result.setInValidObjectCount(AggregatedStatisticsUtil.number(counts, "inValidObjectCount"));
        result.setStatistics(AggregatedStatisticsUtil.toReadRates(counts.get("statistics")));
        return result;
    }
}

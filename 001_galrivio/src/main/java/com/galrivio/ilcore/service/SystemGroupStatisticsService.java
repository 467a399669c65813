package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.il.commons.model.global.SystemGroupAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;

import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Reads the statistic counts of a system group from AAP
 * (GET /fa/api/v1/facility/{f}/systemGroup/{g}/statistics/aggregated?startTime&endTime gives
 * {validObjectCount, inValidObjectCount, statistics: [count records]}) and computes the read rates.
 */
@Service
public class SystemGroupStatisticsService implements ISystemGroupStatisticsService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemGroupStatisticsService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Override
    public SystemGroupAggregatedStatisticsDTO getIntervalAggregatedReadRate(String facilityId, String systemGroupId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        AggregatedStatisticsUtil.validateRange(start, end);
        JsonNode counts;
        try {
            counts = restOperations.getForObject(AggregatedStatisticsUtil.createUri(config.getAapUrl() + API_V1_PATH
                    + "/facility/" + facilityId + "/systemGroup/" + systemGroupId + "/statistics/aggregated", start, end),
                    JsonNode.class);
        } catch (RestClientException e) {
            LOG.error("Couldn't get the statistics of system group {}, Error: {}", systemGroupId, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the system group statistics from AAP.", e);
        }
        if (counts == null || counts.isNull()) {
            return null;
        }
        SystemGroupAggregatedStatisticsDTO result = new SystemGroupAggregatedStatisticsDTO();
        result.setSystemGroupId(systemGroupId);
        result.setValidObjectCount(AggregatedStatisticsUtil.number(counts, "validObjectCount"));
        result.setInValidObjectCount(AggregatedStatisticsUtil.number(counts, "inValidObjectCount"));
        result.setStatistics(AggregatedStatisticsUtil.toReadRates(counts.get("statistics")));
        return result;
    }
}

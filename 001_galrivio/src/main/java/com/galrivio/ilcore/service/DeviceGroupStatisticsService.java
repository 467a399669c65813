package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceGroupAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Reads the per-device-group statistic counts of a system from AAP
 * (GET /fa/api/v1/facility/{f}/system/{s}/statistics/devicegroup/aggregated?startTime&endTime, a list
 * of {deviceGroupId, deviceGroupName, statistics: [count records]}) and computes the read rates.
 */
@Service("deviceGroupStatisticsService")
public class DeviceGroupStatisticsService implements IDeviceGroupStatisticsService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceGroupStatisticsService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Override
    public SystemDeviceGroupAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        AggregatedStatisticsUtil.validateRange(start, end);
        JsonNode groups;
        try {
            groups = restOperations.getForObject(AggregatedStatisticsUtil.createUri(config.getAapUrl() + API_V1_PATH
                    + "/facility/" + facilityId + "/system/" + systemId + "/statistics/devicegroup/aggregated", start, end), JsonNode.class);
        } catch (RestClientException e) {
            LOG.error("Couldn't get the device group statistics of system {}, Error: {}", systemId, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the device group statistics from AAP.", e);
        }
        List<DeviceGroupAggregatedStatisticsDTO> groupStatistics = new ArrayList<>();
        if (groups != null && groups.isArray()) {
            for (JsonNode group : groups) {
                DeviceGroupAggregatedDTO dto = new DeviceGroupAggregatedDTO();
                dto.setDeviceGroupId(AggregatedStatisticsUtil.text(group, "deviceGroupId"));
                dto.setDeviceGroupName(AggregatedStatisticsUtil.text(group, "deviceGroupName"));
                dto.setStatistics(AggregatedStatisticsUtil.toReadRates(group.get("statistics")));
                groupStatistics.add(dto);
            }
        }
        SystemDeviceGroupAggregatedStatisticsDTO result = new SystemDeviceGroupAggregatedStatisticsDTO();
        result.setSystemId(systemId);
        result.setDeviceGroupStatistics(groupStatistics);
        return result;
    }
}

/*
 * Gets one system's per-device-group statistic counts for a time range through
 * AggregatedStatisticsUtil.getCounts, then maps each group record to a DTO whose read rates
 * toReadRates computes. Range checks and connection failures surface as the helper's exceptions.
 * The result echoes the requested system id instead of reading it from the response.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceGroupAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceGroupAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * Reads the per-device-group statistic counts of a system from AAP
 * (GET /fa/api/v1/facility/{f}/system/{s}/statistics/devicegroup/aggregated?startTime&endTime, a list
 * of {deviceGroupId, deviceGroupName, statistics: [count records]}) and computes the read rates.
 */
@Service("deviceGroupStatisticsService")
public class DeviceGroupStatisticsService implements IDeviceGroupStatisticsService {

    /**
     * Used for the HTTP call to AAP.
     */
    @Autowired
    private RestOperations restOperations;

    /**
     * Supplies the AAP base URL for each call.
     */
    @Autowired
    private IServicesProperties config;

    @Override
    public SystemDeviceGroupAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        // Validates the range and fetches the counts. Nothing past this point runs if it throws.
        JsonNode groups = AggregatedStatisticsUtil.getCounts(restOperations, config.getAapUrl(), facilityId,
                "/system/" + systemId + "/statistics/devicegroup/aggregated", start, end, "device group statistics",
                "system " + systemId);
        SystemDeviceGroupAggregatedStatisticsDTO result = new SystemDeviceGroupAggregatedStatisticsDTO();
        result.setSystemId(systemId);
        // The type witness lets the lambda build a DeviceGroupAggregatedDTO while the list holds
        // the DeviceGroupAggregatedStatisticsDTO type. A response that is not an array gives an
        // empty list.
        result.setDeviceGroupStatistics(AggregatedStatisticsUtil.<DeviceGroupAggregatedStatisticsDTO>map(groups, group -> {
            DeviceGroupAggregatedDTO dto = new DeviceGroupAggregatedDTO();
            dto.setDeviceGroupId(AggregatedStatisticsUtil.text(group, "deviceGroupId"));
            dto.setDeviceGroupName(AggregatedStatisticsUtil.text(group, "deviceGroupName"));
            // A group without a statistics array gets an empty statistics list.
            dto.setStatistics(AggregatedStatisticsUtil.toReadRates(group.get("statistics")));
            return dto;
        }));
        return result;
    }
}

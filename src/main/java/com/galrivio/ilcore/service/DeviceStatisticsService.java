/*
 * Gets one system's per-device statistic counts for a time range through
 * AggregatedStatisticsUtil.getCounts, then maps each device record to a DTO whose read rates
 * toReadRates computes. Range checks and connection failures come from the helper. The result
 * echoes the requested system id instead of reading it from the response.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.DeviceAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceAggregatedStatisticsDTO;
import com.galrivio.ilcore.config.IServicesProperties;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

/**
 * Reads the per-device statistic counts of a system from AAP
 * (GET /fa/api/v1/facility/{f}/system/{s}/statistics/device/aggregated?startTime&endTime, a list of
 * {deviceNumber, deviceName, statistics: [count records]}) and computes the read rates.
 */
@Service("deviceStatisticsService")
public class DeviceStatisticsService implements IDeviceStatisticsService {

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
    public SystemDeviceAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        // Validates the range and fetches the counts. Nothing past this point runs if it throws.
        JsonNode devices = AggregatedStatisticsUtil.getCounts(restOperations, config.getAapUrl(), facilityId,
                "/system/" + systemId + "/statistics/device/aggregated", start, end, "device statistics", "system " + systemId);
        SystemDeviceAggregatedStatisticsDTO result = new SystemDeviceAggregatedStatisticsDTO();
        result.setSystemId(systemId);
        // The type witness fixes the list's element type while the lambda builds a
        // DeviceAggregatedDTO. A response that is not an array gives an empty device list.
        result.setDeviceStatistics(AggregatedStatisticsUtil.<DeviceAggregatedStatisticsDTO>map(devices, device -> {
            DeviceAggregatedDTO dto = new DeviceAggregatedDTO();
            // The device number is read as text, so a numeric JSON value becomes its string form.
            dto.setDeviceNumber(AggregatedStatisticsUtil.text(device, "deviceNumber"));
            dto.setDeviceName(AggregatedStatisticsUtil.text(device, "deviceName"));
            // A device without a statistics array gets an empty statistics list.
            dto.setStatistics(AggregatedStatisticsUtil.toReadRates(device.get("statistics")));
            return dto;
        }));
        return result;
    }
}

package com.galrivio.ilcore.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.il.commons.model.global.DeviceAggregatedDTO;
import com.galrivio.il.commons.model.global.DeviceAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.SystemDeviceAggregatedStatisticsDTO;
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
 * Reads the per-device statistic counts of a system from AAP
 * (GET /fa/api/v1/facility/{f}/system/{s}/statistics/device/aggregated?startTime&endTime, a list of
 * {deviceNumber, deviceName, statistics: [count records]}) and computes the read rates.
 */
@Service("deviceStatisticsService")
public class DeviceStatisticsService implements IDeviceStatisticsService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceStatisticsService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Override
    public SystemDeviceAggregatedStatisticsDTO getAggregatedShiftLevelReadRateData(String facilityId, String systemId,
            ZonedDateTime start, ZonedDateTime end) throws BaseException {
        AggregatedStatisticsUtil.validateRange(start, end);
        JsonNode devices;
        try {
            devices = restOperations.getForObject(AggregatedStatisticsUtil.createUri(config.getAapUrl() + API_V1_PATH
                    + "/facility/" + facilityId + "/system/" + systemId + "/statistics/device/aggregated", start, end), JsonNode.class);
        } catch (RestClientException e) {
            LOG.error("Couldn't get the device statistics of system {}, Error: {}", systemId, e.getMessage());
            LOG.trace(e.getMessage(), e);
            throw new ConnectionFailureException("Error while getting the device statistics from AAP.", e);
        }
        List<DeviceAggregatedStatisticsDTO> deviceStatistics = new ArrayList<>();
        if (devices != null && devices.isArray()) {
            for (JsonNode device : devices) {
                DeviceAggregatedDTO dto = new DeviceAggregatedDTO();
                dto.setDeviceNumber(AggregatedStatisticsUtil.text(device, "deviceNumber"));
                dto.setDeviceName(AggregatedStatisticsUtil.text(device, "deviceName"));
                dto.setStatistics(AggregatedStatisticsUtil.toReadRates(device.get("statistics")));
                deviceStatistics.add(dto);
            }
        }
        SystemDeviceAggregatedStatisticsDTO result = new SystemDeviceAggregatedStatisticsDTO();
        result.setSystemId(systemId);
        result.setDeviceStatistics(deviceStatistics);
        return result;
    }
}

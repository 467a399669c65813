/*
 * Checks the time range, resolves which systems to query and asks the system event service for
 * each system's events in turn. The results are joined into one facility DTO. The systems come
 * either from the caller or from every system in the configuration cache.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.AggregatedSystemEventDTO;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedSystemEventDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Collects the performance events of the systems of a facility, system by system, through the system
 * event service (which reads them from AAP and describes them). The total count is the number of
 * events returned.
 */
@Service
public class FacilityPerformanceStatusService implements IFacilityPerformanceStatusService {

    /**
     * Fetches each system's events; it is called once per system.
     */
    @Autowired
    private ISystemEventService systemEventService;

    /**
     * Read only when the caller gives no system ids.
     */
    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    /**
     * A null or empty systemIds means every system in the configuration cache.
     */
    @Override
    public FacilityAggregatedSystemEventDTO getAllPerformanceEvents(String facilityId, ZonedDateTime start, ZonedDateTime end,
            List<String> systemIds, String locale) throws BaseException {
        // Looser than the statistics services: both bounds may be null, and a start without an end
        // is accepted. An end without a start, or a start after the end, is rejected. Equal bounds
        // pass.
        if (start == null && end != null) {
            throw new ParameterValidationException("startTime must be set if using endTime");
        } else if (start != null && end != null && start.isAfter(end)) {
            throw new ParameterValidationException("the provided end time " + end + " is before start time " + start);
        }
        // The LinkedHashSet drops repeated ids but keeps their order, so a system listed twice is
        // queried only once.
        Set<String> systems = new LinkedHashSet<>();
        if (ObjectUtils.isEmpty(systemIds)) {
            for (ISystemConfig system : systemConfigCache.getAllSystems()) {
                systems.add(system.getSystemId());
            }
        } else {
            systems.addAll(systemIds);
        }
        List<AggregatedSystemEventDTO> events = new ArrayList<>();
        for (String systemId : systems) {
            // The calls run one after another. An exception from any system aborts the whole
            // request, and no partial result is returned.
            events.addAll(systemEventService.getSystemEvents(facilityId, systemId, start, end, locale));
        }
        FacilityAggregatedSystemEventDTO result = new FacilityAggregatedSystemEventDTO();
        result.setSystemEventDTO(events);
        // Counted after all systems are collected, so it always equals the size of the event list.
        result.setTotalCount((long) events.size());
        return result;
    }
}

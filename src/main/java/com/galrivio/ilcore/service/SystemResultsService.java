/*
 * Gets one system's current status by reading the whole facility's current status from AAP and
 * picking out the entry for that system. A name lookup first resolves the system through the
 * configuration cache and then takes the same id path. The found entry is converted by
 * ISystemStatusConvertor and then marked disabled or not from the cache's validity states. The
 * other interface methods are not offered and throw UnsupportedOperationException.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.enterprise.v1.SystemStatusDTO;
import com.galrivio.il.commons.cache.KeyType;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.aap.AAPFacilityStatusDTO;
import com.galrivio.ilcore.service.aap.AAPStatusDTO;
import com.galrivio.ilcore.service.aap.ISystemStatusConvertor;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.visualization.model.config.EventTypeInfoDTO;
import com.galrivio.ilcore.visualization.model.config.SystemInfoListDTO;
import com.galrivio.ilcore.visualization.model.config.SystemListDTO;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Current status of one system, taken from the facility's current status in AAP
 * (GET /fa/api/v1/facility/{f}/status/current) like the facility status service does.
 */
@Service
public class SystemResultsService implements ISystemResultsService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemResultsService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Autowired
    private ISystemStatusConvertor statusConvertor;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    /**
     * The list of supported systems is not offered.
     */
    @Override
    public List<SystemListDTO> getSystemList() {
        // UnsupportedOperationException is unchecked, so callers get a runtime exception here, not
        // a BaseException.
        throw new UnsupportedOperationException("The list of supported systems is not offered");
    }

    /**
     * Gets the current status of the system with the given id (the parameter holds the system id).
     *
     * @throws BaseException ResourceNotFoundException when the system is not configured or AAP has
     *                       no status for it, ConnectionFailureException when AAP cannot be reached
     */
    @Override
    public SystemStatusDTO getSystemCurrentStatus(String facilityId, String systemId) throws BaseException {
        // This runs before the AAP request, so anything it throws ends the lookup without network
        // traffic.
        systemConfigCache.isConfiguredSystem(facilityId, systemId);
        AAPFacilityStatusDTO response;
        try {
            response = restOperations.getForObject(config.getAapUrl() + API_V1_PATH + "/facility/" + facilityId
                    + "/status/current", AAPFacilityStatusDTO.class);
        } catch (RestClientException e) {
            LOG.error("Error while getting facility current status. Error: {}", e.getMessage());
            LOG.trace(e.getMessage(), e);
            // The cause is not attached to the thrown exception; it is only logged, its message at
            // error level and its stack at trace level.
            throw new ConnectionFailureException("Error while getting facility current status.");
        }
        if (response != null && response.getFacilityStatus() != null) {
            // Every status list of the facility is searched, whatever key it is stored under.
            for (List<AAPStatusDTO> statusList : response.getFacilityStatus().values()) {
                for (AAPStatusDTO status : statusList) {
                    // Only entries whose cache key type is SYSTEM can match. Entries without a
                    // cache key, or with another key type and the same system id, are skipped.
                    if (status.getCacheKey() != null && KeyType.SYSTEM.equals(status.getCacheKey().getType())
                            && systemId.equals(status.getSystemId())) {
                        // The first match in map iteration order wins, and later entries for the
                        // same system are never looked at.
                        return convert(facilityId, status);
                    }
                }
            }
        }
        // Reached when the body is empty, has no facility status, or has no matching SYSTEM entry.
        throw new ResourceNotFoundException("There is no current status for the system " + systemId);
    }

    /**
     * The event type information is not offered.
     */
    @Override
    public List<EventTypeInfoDTO> getEventTypeInfoList(String systemName) throws BaseException {
        throw new UnsupportedOperationException("The event type information is not offered");
    }

    /**
     * The system information per version is not offered.
     */
    @Override
    public List<SystemInfoListDTO> getSystemInfoList() {
        throw new UnsupportedOperationException("The system information per version is not offered");
    }

    /**
     * Looks the system up by name and gets its current status.
     *
     * @throws BaseException ResourceNotFoundException when the system is not configured or has no status
     */
    @Override
    public SystemStatusDTO getSystemCurrentStatusBySystemName(String facilityId, String systemName) throws BaseException {
        // The name lookup gives the configured system, and its id then goes through the same path
        // as a direct id request.
        ISystemConfig system = systemConfigCache.getSystemByName(facilityId, systemName);
        if (system == null) {
            throw new ResourceNotFoundException("The system " + systemName + " is not configured");
        }
        return getSystemCurrentStatus(facilityId, system.getSystemId());
    }

    /**
     * A system whose configuration is marked invalid is reported as disabled.
     */
    private SystemStatusDTO convert(String facilityId, AAPStatusDTO status) throws BaseException {
        SystemStatusDTO systemStatus = statusConvertor.convert(status);
        // The validity map is keyed by system id, and true means the configuration is valid.
        Map<String, Boolean> validity = systemConfigCache.getSystemValidityStateList(facilityId, "EN_US");
        // A system missing from the map keeps the disabled flag the convertor set.
        if (validity != null && validity.get(systemStatus.getSystemId()) != null) {
            // The flag is the opposite of validity: a system stored as false comes back with
            // disabled set to true.
            systemStatus.setDisabled(!validity.get(systemStatus.getSystemId()));
        }
        return systemStatus;
    }
}

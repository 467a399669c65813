/*
 * Serves facility configuration. getFacilityConfig reads from the facility cache and turns an
 * empty id or an uncached facility into an exception, and every read here goes through it.
 * saveFacilityConfig stores through the DAO first and only then refreshes the cache, so a failed
 * store leaves the cache as it was. Device types are copied into DTOs keyed by name, with
 * DeviceConvertor adding to each copy. getFacilityDTO builds on them. Barcode labels come from
 * localized messages, and a BaseException during that look-up gives an empty map.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.dao.entity.config.IDeviceType;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.FacilityConfigDTO;
import com.galrivio.ilcore.dao.IFacilityConfigDAO;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.util.convertor.DeviceConvertor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Facility configuration: read through the facility cache, stored through the facility DAO.
 */
@Service
public class FacilityService implements IFacilityService, IFacilityConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(FacilityService.class);

    /** Sub category of the barcode type labels in the localized messages. */
    private static final String BARCODE_TYPES_CATEGORY = "barcode-types";

    @Autowired
    private IFacilityConfigurationCache facilityCache;

    @Autowired
    private IFacilityConfigDAO facilityDao;

    @Autowired
    @Lazy
    private DeviceConvertor deviceConvertor;

    @Autowired
    @Lazy
    private ILocalizedMessagesService localizedMessagesService;

    /**
     * @throws ResourceNotFoundException when the facility is not configured
     */
    @Override
    public IFacilityConfig getFacilityConfig(String facilityId) throws BaseException {
        // isEmpty counts only null and "", so an id of only spaces reaches the cache.
        if (StringUtils.isEmpty(facilityId)) {
            throw new ParameterValidationException("Facility Id is null/empty");
        }
        IFacilityConfig facility = facilityCache.getFacilityConfig(facilityId);
        if (facility == null) {
            throw new ResourceNotFoundException(String.format("The facility '%s' is not configured", facilityId));
        }
        return facility;
    }

    /**
     * Stores the facility and puts the stored configuration into the cache.
     */
    @Override
    public void saveFacilityConfig(IFacilityConfig facilityConfig) throws BaseException {
        if (facilityConfig == null) {
            throw new ParameterValidationException("The facility configuration is missing");
        }
        // The cache gets the object the DAO returns, in its stored form, and falls back to the
        // argument when store returns null.
        IFacilityConfig stored = facilityDao.store(facilityConfig);
        facilityCache.updateFacilityConfig(stored != null ? stored : facilityConfig);
        LOG.debug("Stored facility configuration {}", facilityConfig.getFacilityId());
    }

    @Override
    public Map<String, DeviceTypeDTO> getDeviceTypes(String facilityId, String locale) throws BaseException {
        // Fails with the same exceptions as getFacilityConfig when the facility is unknown.
        IFacilityConfig facility = getFacilityConfig(facilityId);
        // Null entries are skipped, and a type whose name repeats replaces the earlier one in the
        // map.
        Map<String, DeviceTypeDTO> types = new HashMap<>();
        if (facility.getDeviceTypes() != null) {
            for (IDeviceType type : facility.getDeviceTypes()) {
                if (type != null) {
                    types.put(type.getName(), convert(type));
                }
            }
        }
        return types;
    }

    /**
     * The labels come from the localized messages of the sub category "barcode-types", keyed by
     * barcode type code. A failed look-up gives no labels.
     */
    @Override
    public Map<String, String> getBarcodeTranslations(String facilityId, String locale) {
        try {
            Map<String, String> labels = localizedMessagesService.getLocalizedLabelsMap(BARCODE_TYPES_CATEGORY, locale);
            // A null label map from the service becomes an empty map, so callers never get null.
            return labels != null ? labels : Collections.emptyMap();
        } catch (BaseException e) {
            // The message is logged at error level and the stack trace only at debug level.
            LOG.error("Could not read the barcode type labels for facility {}: {}", facilityId, e.getMessage());
            LOG.debug(e.getMessage(), e);
            return Collections.emptyMap();
        }
    }

    /**
     * @return the facility with its device types keyed by name
     * @throws BaseException when the facility is not configured
     */
    public FacilityConfigDTO getFacilityDTO(String facilityId) throws BaseException {
        IFacilityConfig facility = getFacilityConfig(facilityId);
        FacilityConfigDTO dto = new FacilityConfigDTO();
        dto.setFacilityId(facility.getFacilityId());
        dto.setFacilityName(facility.getFacilityName());
        // getDeviceTypes looks the facility up in the cache a second time.
        dto.setDeviceTypes(getDeviceTypes(facilityId, null));
        return dto;
    }

    private DeviceTypeDTO convert(IDeviceType type) {
        DeviceTypeDTO dto = new DeviceTypeDTO();
        dto.setName(type.getName());
        dto.setLabel(type.getLabel());
        dto.setTemplateName(type.getTemplateName());
        // Runs after name, label and template are copied, so anything the convertor sets on those
        // fields wins.
        deviceConvertor.mapDeviceTypeToDeviceTypeDTO(type, dto);
        return dto;
    }
}

/*
 * Fetches shift-level device health events for a system from the remote REST endpoint and converts
 * them to aggregated device event DTOs. getDeviceEvents validates the time range and fetches the
 * events, then converts each one through convertToDto. For each event it resolves the device by
 * number from the cached system config through getDevice. When the error-translations license
 * feature is on, it replaces the description with a stored translation for the device type or a
 * description built by HealthEventUtil. Severity and other labels come from the "system-status"
 * message map. resetDeviceEvents posts to the health reset endpoint, and REST failures in both
 * calls are logged and not rethrown.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.as.models.enterprise.v1.AggregatedDeviceEventDTO;
import com.galrivio.as.models.enterprise.v1.SeverityDTO;
import com.galrivio.il.commons.dao.entity.IShiftLevelHealthEvents;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceTypeErrorTranslation;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeErrorTranslationRepository;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;
import com.galrivio.ilcore.model.ShiftLevelSystemHealthEvents;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.HealthEventUtil;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;
import org.thymeleaf.util.StringUtils;

@Service
public class SystemHealthEventsService implements ISystemHealthEventService {

    private static final Logger LOG = LoggerFactory.getLogger(SystemHealthEventsService.class);

    @Autowired
    private RestOperations restOperations;

    @Autowired
    private IServicesProperties config;

    @Autowired
    private com.galrivio.ap.components.license.service.ILicenseService licenseService;
    
    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    private IConvertorUtility convertorUtility;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;
    
    @Autowired
    private IDeviceTypeErrorTranslationRepository translationRepository;

    @Autowired
    private IDeviceTypeRepository deviceTypeRepository;
    
    private static final String API_V1_PATH = "/fa/api/v1";

    /**
     * The order is validation, then the fetch, then per-event conversion and optional description
     * replacement. Events keep the order the endpoint returns them in.
     */
    public List<AggregatedDeviceEventDTO> getDeviceEvents(String facilityId, String systemId, ZonedDateTime start, ZonedDateTime end, String locale) throws BaseException {

        // An invalid range throws ParameterValidationException before any request is made.
        validateDates(start, end);

        URI uri = UriComponentsBuilder.fromUriString(this.config.getAapUrl() + API_V1_PATH + "/facility/" +  facilityId + "/system/" + systemId + "/status/health")
                .queryParam("startTime", "{startTime}")
                .queryParam("endTime", "{endTime}")
                .encode()
                .buildAndExpand(start, end)
                .toUri();

        List<AggregatedDeviceEventDTO> result = new ArrayList<>();

        try {
            ShiftLevelSystemHealthEvents[] healthEvents = restOperations.getForObject(uri, ShiftLevelSystemHealthEvents[].class);
            if ((healthEvents != null) && (healthEvents.length != 0)) {
                // The system config is fetched only when there are events to process, and it is
                // then shared by every iteration.
                ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId, systemId, true);
                String errorMsg = null;
                AggregatedDeviceEventDTO dto = null;
                boolean errorTranslationsEnabled = licenseService.hasFeature("SYSTEM_STATUS/ERROR_TRANSLATIONS");
                Map<String, String> messages = this.localizedMessagesService.getLocalizedLabelsMap("system-status", locale);
                String translated = null;
                for (IShiftLevelHealthEvents event : healthEvents) {
                	dto = convertToDto(event, locale, messages);
                	IDeviceConfig device = null;
                	// "AnalyticsGenerated" marks events with no physical device. It is swapped for
                	// its localized label when one exists, and device stays null, so no
                	// translation lookup happens for that event.
                	if("AnalyticsGenerated".equals(dto.getDeviceNumber())) {
                		translated =  messages.get("AnalyticsGenerated");
                		if(!StringUtils.isEmpty(translated)) {
                			dto.setDeviceNumber(translated);
                		}
                	} else {
                		device = getDevice(dto.getDeviceNumber(), systemConfig);
                	}
                    //Without the error translations feature, the error descriptions delivered with the events are kept
                    if(errorTranslationsEnabled) {
                        // The device type is looked up by name only when a device was found. It
                        // stays empty otherwise.
                        Optional<DeviceType> deviceType = Optional.empty();
						if(!ObjectUtils.isEmpty(device)){
                        	deviceType = deviceTypeRepository.findByName(device.getDeviceType());
                        }
                        //Normalize English locales to en-US for the translation lookup
						String translationLocale = locale.equals("en-GB") || locale.equals("en_US") ? "en-US" : locale;
                        // The lookup key is the device type id as a string, the event's error id
                        // and the normalized locale. For example, "en-GB" and "en_US" both look up
                        // "en-US", while other locales pass through unchanged.
                        Optional<DeviceTypeErrorTranslation> opTranslationMsg = Optional.empty();
                        if(deviceType.isPresent()) {
    						opTranslationMsg = translationRepository.findByDeviceTypeIdAndErrorCodeAndLocale(deviceType.get().getId().toString(), event.getErrorId(), translationLocale);
                        }
                        // A translation can only be present when a device was found, so device is
                        // non-null here. The description becomes "<device name>, <translation>".
                        if(opTranslationMsg.isPresent()) {
                            StringBuilder translatedErrorMsg = new StringBuilder();
                            translatedErrorMsg.append(device.getDeviceName());
                            translatedErrorMsg.append(", ");
                            translatedErrorMsg.append(opTranslationMsg.get().getTranslation());
                        	dto.setErrorDescription(translatedErrorMsg.toString());
                        } else {
						    // When no stored translation exists, HealthEventUtil builds the
						    // description. An empty result keeps the description delivered with
						    // the event.
						    errorMsg = HealthEventUtil.getErrorDescriptoin(event.getErrorId(), systemConfig, event, messages);
						    if(!StringUtils.isEmpty(errorMsg)) {
						    	dto.setErrorDescription(errorMsg);
						    }
                        }
                    }
                    result.add(dto);
                }
            }
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't get system's health for systemId {}, Error: {}", systemId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Copies the event into a DTO without any configuration lookups. Descriptions are adjusted
     * later by the caller.
     */
    private AggregatedDeviceEventDTO convertToDto(IShiftLevelHealthEvents systemHealthEvent, String locale, Map<String, String> messages) {

        AggregatedDeviceEventDTO aggregatedDeviceEventDTO = new AggregatedDeviceEventDTO();

        aggregatedDeviceEventDTO.setCurrentTotal(systemHealthEvent.getShiftLevelCount());
        // A null or empty device number becomes "", which keeps later equality checks from seeing
        // null.
        if (StringUtils.isEmpty(systemHealthEvent.getDeviceNumber())) {
            aggregatedDeviceEventDTO.setDeviceNumber("");
        } else {
            aggregatedDeviceEventDTO.setDeviceNumber(systemHealthEvent.getDeviceNumber());
        }
        aggregatedDeviceEventDTO.setErrorDescription(systemHealthEvent.getErrorDescription());
        aggregatedDeviceEventDTO.setEventId(systemHealthEvent.getErrorId());
		if (systemHealthEvent.getShiftStartTime() != null && systemHealthEvent.getShiftEndTime() != null) {
			aggregatedDeviceEventDTO.setLabel(
					APDateTimeConvertor.convertToLocalDateTime(systemHealthEvent.getShiftStartTime()).toString()
							+ " TO " + APDateTimeConvertor.convertToLocalDateTime(systemHealthEvent.getShiftEndTime()).toString());
		} else {
			aggregatedDeviceEventDTO.setLabel("");
		}
        // The acquired occurrence times are used when present, falling back to the plain
        // occurrence times. The last occurrence follows the same rule.
        aggregatedDeviceEventDTO.setFirstOccurrence(this.convertorUtility.createDateDTO(systemHealthEvent.getFirstOccurrenceAcquiredTime() != null?systemHealthEvent.getFirstOccurrenceAcquiredTime():systemHealthEvent.getFirstOccurrenceTime(), true, true, locale));
        aggregatedDeviceEventDTO.setLastOccurrence(convertorUtility.createDateDTO(systemHealthEvent.getLastOccurrenceAcquiredTime() != null?systemHealthEvent.getLastOccurrenceAcquiredTime():systemHealthEvent.getLastOccurrenceTime(), true, true, locale));

        aggregatedDeviceEventDTO.setSeverityLevel(new SeverityDTO(systemHealthEvent.getSeverity()));

        // A missing severity key produces the "!!!system-status:<severity>!!!" placeholder, the
        // same as in the performance events.
        if (messages.containsKey(systemHealthEvent.getSeverity())) {
            aggregatedDeviceEventDTO.getSeverityLevel().setLabel(messages.get(systemHealthEvent.getSeverity()));
        } else {
            aggregatedDeviceEventDTO.getSeverityLevel().setLabel("!!!" + "system-status" + ":" + systemHealthEvent.getSeverity() + "!!!");
        }

        // The total is taken from getTotalCountMsc.
        aggregatedDeviceEventDTO.setTotal(systemHealthEvent.getTotalCountMsc());

        return aggregatedDeviceEventDTO;

    }

    /**
     * End without start is rejected. Start without end, both null, and equal times are all
     * accepted, because isAfter is strict.
     */
    public void validateDates(ZonedDateTime start, ZonedDateTime end)
            throws ParameterValidationException {

        if (start == null && end != null) {
            throw new ParameterValidationException(
                    "startTime must be set if using endTime");
        }

        if (start != null && end != null && start.isAfter(end)) {
            throw new ParameterValidationException(
                    "the provided end time "
                            + end
                            + " is before "
                            + "start time "
                            + start);
        }
    }

    @Autowired
    public void setConvertorUtility(IConvertorUtility convertorUtility) {
        this.convertorUtility = convertorUtility;
    }

    /**
     * Sends a POST with no body to the health reset endpoint, and failures are only logged.
     */
    public void resetDeviceEvents(String facilityId, String systemId, String locale) throws BaseException {
        URI uri = UriComponentsBuilder.fromUriString(this.config.getAapUrl() + API_V1_PATH + "/facility/" +  facilityId + "/system/" + systemId + "/status/health/reset")
                .build()
                .toUri();

        try {
            restOperations.postForObject(uri, null, Void.class);
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Couldn't reset system's health for systemId {}, Error: {}", systemId, e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }
    }

	/**
	 * Scans the system's devices in order and returns the first whose device number equals
	 * deviceNum, or null when nothing matches. Any exception during the scan, such as a null
	 * devices map, is logged as a warning and also yields null.
	 */
	private IDeviceConfig getDevice(String deviceNum, ISystemConfig systemConfig) {
		try {
			Collection<IDeviceConfig> systemDevices = systemConfig.getDevices().values();

			for (IDeviceConfig device : systemDevices) {
				if (device.getDeviceNumber().equals(deviceNum)) {
					return device;
				}
			}
		} catch (Exception ex) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Could not find the device {} details for the system {}", deviceNum,
						systemConfig.getSystemId());
			}
		}
		return null;
	}

}

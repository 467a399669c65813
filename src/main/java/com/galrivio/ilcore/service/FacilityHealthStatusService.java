/*
 * Builds a facility's health-event report by fetching shift-level events from a remote REST
 * endpoint and turning each one into an AggregatedDeviceEventDTO. The DTO carries localized
 * severity labels, a shift-range label and, when the licence feature is on, device-type error
 * translations. getAllHealthEvents drives the flow: it validates the time range, maps system ids
 * to cached system configs and builds the request URI. It then passes each event through
 * convertToDto and getDevice before choosing an error description. The system list and the
 * localized message map are read fresh on every call; nothing is kept between calls.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.as.models.enterprise.v1.AggregatedDeviceEventDTO;
import com.galrivio.as.models.enterprise.v1.FacilityAggregatedDeviceEventDTO;
import com.galrivio.as.models.enterprise.v1.SeverityDTO;
import com.galrivio.il.commons.dao.entity.IShiftLevelHealthEvents;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceTypeErrorTranslation;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeErrorTranslationRepository;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;
import com.galrivio.ilcore.model.ShiftLevelFacilityHealthEventsDTO;
import com.galrivio.ilcore.model.ShiftLevelSystemHealthEvents;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.HealthEventUtil;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;

import java.net.URI;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class FacilityHealthStatusService implements IFacilityHealthStatusService {
	private static final Logger LOG = LoggerFactory.getLogger(FacilityHealthStatusService.class);

	@Autowired
	private RestOperations restOperations;

	@Autowired
	private IServicesProperties config;

	@Autowired
	private ILicenseService licenseService;

	@Autowired
	private ILocalizedMessagesService localizedMessagesService;

	@Autowired
	private IConvertorUtility convertorUtility;

	@Autowired
	private ISystemConfigurationCache systemConfigCache;

	@Autowired
	private IDeviceTypeErrorTranslationRepository translationRepository;

	@Autowired
	private IDeviceTypeRepository deviceTypeRepository;

	@Override
	public FacilityAggregatedDeviceEventDTO getAllHealthEvents(String facilityId, ZonedDateTime start, ZonedDateTime end,
			Set<String> systemIds, String locale) throws BaseException {

		FacilityAggregatedDeviceEventDTO facilityEventsDTO = new FacilityAggregatedDeviceEventDTO();
		// Events are appended by a single loop, so the result keeps the order of the response.
		List<AggregatedDeviceEventDTO> aggregatedHealthEvents = Collections
				.synchronizedList(new ArrayList<AggregatedDeviceEventDTO>());
		// Stays null until the response count is read; a null is reported as 0 in the returned
		// DTO.
		Long totalEventsCount = null;
		validateDates(start, end);

		List<ISystemConfig> systemConfigs = systemConfigCache.getAllSystems();
		HashMap<String, ISystemConfig> configMap = new HashMap<>();
		// Maps system id to config for per-event lookup; if two configs share an id, the later one
		// in the cache list wins.
		systemConfigs.forEach(system -> configMap.put(system.getSystemId(), system));

		// A null or empty id set means every cached system is queried, using the map's key set so
		// each id appears once.
		if (ObjectUtils.isEmpty(systemIds)) {
			List<String> systems = new ArrayList<>();
			systemConfigs.forEach(system -> systems.add(system.getSystemId()));
			systemIds = configMap.keySet();
		}
		// All system ids go into one comma-separated systemIds parameter. start and end are passed
		// as given and encoded, so an offset such as +02:00 keeps its plus sign; validateDates
		// allows either to be null.
		URI uri = UriComponentsBuilder
				.fromUriString(config.getAapUrl() + "/fa/api/v1/facility/" + facilityId + "/status/health")
				.queryParam("systemIds", String.join(",", systemIds))
				.queryParam("startTime", "{startTime}").queryParam("endTime", "{endTime}")
				.encode().buildAndExpand(start, end).toUri();

		try {
			ShiftLevelFacilityHealthEventsDTO restResponse = restOperations.getForObject(uri,
					ShiftLevelFacilityHealthEventsDTO.class);
			totalEventsCount = restResponse.getTotalCount();
			// Only a positive total count leads to event processing; zero leaves the event list
			// empty.
			if (totalEventsCount > 0) {
				List<ShiftLevelSystemHealthEvents> events = restResponse.getSystemHealthEvents();
				String errorMsg = null;
				String errorId = null;
				if (!CollectionUtils.isEmpty(events)) {
					// The licence feature and the "system-status" message bundle for the locale
					// are each read once per call and shared by all events.
					boolean errorTranslationsEnabled = licenseService
							.hasFeature("SYSTEM_STATUS/ERROR_TRANSLATIONS");
					Map<String, String> messages = localizedMessagesService
							.getLocalizedLabelsMap("system-status", locale);

					AggregatedDeviceEventDTO dto = null;
					ISystemConfig systemConfig = null;
					String translated = null;
					for (IShiftLevelHealthEvents event : events) {
						systemConfig = configMap.get(event.getSystemId());
						errorId = event.getErrorId();
						dto = convertToDto(event, locale, messages);
						IDeviceConfig device = null;
						// Events with the literal device number "AnalyticsGenerated" get the
						// bundle's label, if non-empty, as their device number. They skip the
						// device lookup, so device stays null and no translation is searched for
						// them.
						if ("AnalyticsGenerated".equals(dto.getDeviceNumber())) {
							translated = messages.get("AnalyticsGenerated");
							if (!StringUtils.isEmpty(translated)) {
								dto.setDeviceNumber(translated);
							}
						} else {
							device = getDevice(dto.getDeviceNumber(), systemConfig);
						}
						if (errorTranslationsEnabled) {
							// A device type is searched only when a device was found, and a
							// translation only when the type exists, so device is non-null
							// whenever a translation is present.
							Optional<DeviceType> deviceType = Optional.empty();
							if (!ObjectUtils.isEmpty(device)) {
								deviceType = deviceTypeRepository.findByName(device.getDeviceType());
							}
							// English locales are looked up as "en-US"; later events keep the caller's
							// locale.
							String translationLocale = locale.equals("en-GB") || locale.equals("en_US") ? "en-US" : locale;
							Optional<DeviceTypeErrorTranslation> opTranslationMsg = Optional.empty();
							if (deviceType.isPresent()) {
								opTranslationMsg = translationRepository.findByDeviceTypeIdAndErrorCodeAndLocale(
										deviceType.get().getId().toString(), event.getErrorId(), translationLocale);
							}

							// For a device named "Sorter 3" and translation "Jam detected", the
							// description becomes "Sorter 3, Jam detected".
							if (opTranslationMsg.isPresent()) {
								StringBuilder translatedErrorMsg = new StringBuilder();
								translatedErrorMsg.append(device.getDeviceName());
								translatedErrorMsg.append(", ");
								translatedErrorMsg.append(opTranslationMsg.get().getTranslation());
								dto.setErrorDescription(translatedErrorMsg.toString());
							} else {
								// Without a stored translation, the description comes from
								// HealthEventUtil; an empty result keeps the event's own
								// description copied in convertToDto.
								errorMsg = HealthEventUtil.getErrorDescriptoin(event.getErrorId(), systemConfig, event,
										messages);
								if (!StringUtils.isEmpty(errorMsg)) {
									dto.setErrorDescription(errorMsg);
								}
							}
						}

						// Every event is added, whether or not translations are enabled.
						aggregatedHealthEvents.add(dto);

					}
				}
			}

		} catch (BaseException e) {
			// A BaseException raised in the block is logged, not rethrown; events added before it
			// stay in the result and the count keeps any value already read.
			if (LOG.isErrorEnabled()) {
				LOG.error("Couldn't get system's health for facilityId {}, Error: {}", facilityId, e.getMessage());
			}
		}

		facilityEventsDTO.setTotalCount(totalEventsCount == null ? 0 : totalEventsCount);
		facilityEventsDTO.setDeviceEventDTO(aggregatedHealthEvents);
		return facilityEventsDTO;
	}

	/**
	 * Copies counts, ids and descriptions from the event, resolves the system name and builds the
	 * shift label, occurrence dates and severity label using the shared message map.
	 */
	private AggregatedDeviceEventDTO convertToDto(IShiftLevelHealthEvents systemHealthEvent, String locale,
			Map<String, String> messages) throws BaseException {
		AggregatedDeviceEventDTO aggregatedDeviceEventDTO = new AggregatedDeviceEventDTO();

		aggregatedDeviceEventDTO.setCurrentTotal(systemHealthEvent.getShiftLevelCount());
		// A null or empty device number becomes "", so later string comparisons and device lookups
		// get a non-null value.
		if (StringUtils.isEmpty(systemHealthEvent.getDeviceNumber())) {
			aggregatedDeviceEventDTO.setDeviceNumber("");
		} else {
			aggregatedDeviceEventDTO.setDeviceNumber(systemHealthEvent.getDeviceNumber());
		}
		aggregatedDeviceEventDTO.setErrorDescription(systemHealthEvent.getErrorDescription());
		aggregatedDeviceEventDTO.setEventId(systemHealthEvent.getErrorId());
		aggregatedDeviceEventDTO.setSystemName(getSystemName(systemHealthEvent));

		String shiftDateTimeRangeLabel = null;
		// The label is set only when both shift bounds exist, in the form "<start> TO <end>" using
		// LocalDateTime's toString; otherwise it is "".
		if (systemHealthEvent.getShiftStartTime() != null && systemHealthEvent.getShiftEndTime() != null) {
			shiftDateTimeRangeLabel = APDateTimeConvertor.convertToLocalDateTime(systemHealthEvent.getShiftStartTime())
					.toString() + " TO "
					+ APDateTimeConvertor.convertToLocalDateTime(systemHealthEvent.getShiftEndTime()).toString();
			aggregatedDeviceEventDTO.setLabel(shiftDateTimeRangeLabel);
		} else {
			aggregatedDeviceEventDTO.setLabel("");
		}

		// The acquired time takes precedence over the raw occurrence time for both first and last
		// occurrence.
		aggregatedDeviceEventDTO
				.setFirstOccurrence(convertorUtility
						.createDateDTO(systemHealthEvent.getFirstOccurrenceAcquiredTime() != null
								? systemHealthEvent.getFirstOccurrenceAcquiredTime()
								: systemHealthEvent.getFirstOccurrenceTime(), true, true, locale));
		aggregatedDeviceEventDTO.setLastOccurrence(convertorUtility.createDateDTO(
				systemHealthEvent.getLastOccurrenceAcquiredTime() != null ? systemHealthEvent.getLastOccurrenceAcquiredTime()
						: systemHealthEvent.getLastOccurrenceTime(),
				true, true, locale));
		aggregatedDeviceEventDTO.setSeverityLevel(new SeverityDTO(systemHealthEvent.getSeverity()));

		// A severity missing from the bundle gets a placeholder label; for severity "HIGH" it
		// reads "!!system-status:HIGH!!".
		if (messages.containsKey(systemHealthEvent.getSeverity())) {
			aggregatedDeviceEventDTO.getSeverityLevel().setLabel(messages.get(systemHealthEvent.getSeverity()));
		} else {
			aggregatedDeviceEventDTO.getSeverityLevel()
					.setLabel("!!system-status:" + systemHealthEvent.getSeverity() + "!!");
		}

		aggregatedDeviceEventDTO.setTotal(systemHealthEvent.getTotalCountMsc());
		return aggregatedDeviceEventDTO;
	}

	/**
	 * Rejects an end without a start and a start after the end. Equal times, a start without an
	 * end, and both null all pass.
	 */
	@Override
	public void validateDates(ZonedDateTime start, ZonedDateTime end) throws ParameterValidationException {
		if (start == null && end != null) {
			throw new ParameterValidationException("startTime must be set if using endTime");
		} else if (start != null && end != null && start.isAfter(end)) {
			throw new ParameterValidationException(
					"the provided end time " + end + " is before start time " + start);
		}
	}

	/**
	 * An empty system id yields "-"; otherwise the name comes from the cached config for the
	 * event's facility and system ids.
	 */
	private String getSystemName(IShiftLevelHealthEvents systemHealthEvent) throws BaseException {
		if (!StringUtils.isEmpty(systemHealthEvent.getSystemId())) {
			ISystemConfig systemConfig = systemConfigCache
					.getSystemById(systemHealthEvent.getFacilityId(), systemHealthEvent.getSystemId());
			return systemConfig.getSystemName();
		}
		return "-";
	}

	/**
	 * Returns the first device whose number equals deviceNum, or null. Any exception while
	 * scanning, such as a null config, is logged as a warning and also yields null.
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
						systemConfig == null ? null : systemConfig.getSystemId());
			}
		}
		return null;
	}

}

/*
 * Builds one indented JSON document holding the configuration sections of a facility that an
 * InputExportDTO selects, through either id lists or Boolean flags. exportAllConfig checks that at
 * least one section is chosen and then fills an ExportAllFacilityConfigDTO one section at a time
 * from the injected services. Along the way some ids are rewritten into system names or device
 * numbers. Call order matters: getSystems runs before getDeviceTypes and appends device type ids
 * found on the chosen systems to the request's own selection. The request DTO and the rule map
 * from the rule service are changed in place, and the result is serialized with a filter that
 * drops id-like fields.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.service.IApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginCustomUserDetailsService;
import com.galrivio.ap.components.ruleEngine.constant.RuleConstants;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesCustomObject;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.service.IRuleService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.enterprise.v1.ConditionDTO;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.exception.ExportException;
import com.galrivio.il.commons.exception.MWCServiceException;
import com.galrivio.il.commons.exception.MWCServiceValidationException;
import com.galrivio.il.commons.exception.ServiceInputValidationException;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.GuestSettingDTO;
import com.galrivio.il.commons.model.global.SettingCategoryDTO;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceGroupDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeErrorTranslationDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.InputExportDTO;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.il.commons.model.global.config.ParametersExportDTO;
import com.galrivio.il.commons.model.global.config.SoftwareSettingsDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.v2.DeviceTypeDTOV2;
import com.galrivio.il.commons.model.global.maxwell.ParametersDTO;
import com.galrivio.il.commons.util.JsonFilterMixin;
import com.galrivio.il.commons.util.JsonIgnoreMixin;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.model.ExportAllFacilityConfigDTO;
import com.galrivio.ilcore.service.config.IControlBoxService;
import com.galrivio.ilcore.service.config.IDeviceService;
import com.galrivio.ilcore.service.config.IDeviceTypeErrorTranslationService;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.config.IIntegratedAppService;
import com.galrivio.ilcore.service.config.IMaxwellConnectService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Collaborators arrive by field injection, except the image server, integrated app, user details
 * and user preference services, which are set through setters further down. Two of those setters
 * are lazy.
 */
@Service
public class ExportFacilityConfigService implements IExportFacilityConfig {

	private static final Logger LOG = LoggerFactory.getLogger(ExportFacilityConfigService.class);

	@Autowired
	ISystemConfigurationService systemConfigService;

	@Autowired
	private IDeviceService deviceService;

	@Autowired
	private IDeviceTypeErrorTranslationService deviceTypeErrorTranslationService;

	@Autowired
	private IRuleService ruleService;

	@Autowired
	private ISystemConfigurationCache systemConfigCache;

	@Autowired
	private IShiftService shiftService;

	@Autowired
	IApLoginSettingsService apLoginSettingsService;

	/**
	 * Set by setService rather than by field injection.
	 */
	private IImageServerService imageservice;

	@Autowired
	ISoftwareSettingsService softwareService;

	/**
	 * Holds the lazy proxy given to setLoginUserPreferenceService and is read by fetchPreferences.
	 */
	private IApLoginUserPreferencesService loginUserPreferenceService;

	@Autowired
	private IServicesProperties configuration;

	@Autowired
	RestOperations rest;

	@Autowired
	INodeRedServicePackage noderedService;
	
	@Autowired
	private IControlBoxService controlBoxService;

	@Autowired
	private IMaxwellConnectService mscService;

	/**
	 * Set by setIntegratedAppServerService and read only when external dashboards are exported.
	 */
	private IIntegratedAppService inegratAppService;

	/**
	 * Locale passed to every localized lookup made during an export.
	 */
	public String DEFAULT_LOCALE = "en_US";

	private ApLoginCustomUserDetailsService customUserDetailsService;

	/**
	 * Java runs field initializers before the constructor body, so facilityExportObjectMapper at
	 * its later declaration already exists here. The mixins are registered once, before the mapper
	 * is first used.
	 */
	public ExportFacilityConfigService() {
		facilityExportObjectMapper.addMixIn(DateDTO.class, JsonIgnoreMixin.class);
		facilityExportObjectMapper.addMixIn(DeviceTypeErrorTranslationDTO.class, JsonFilterMixin.class);
		facilityExportObjectMapper.addMixIn(ConditionDTO.class, JsonFilterMixin.class);
		facilityExportObjectMapper.addMixIn(StatisticDTO.class, JsonFilterMixin.class);
		// The JSR-310 module lets java.time values serialize. With timestamps turned off on the
		// next line, they come out as ISO-8601 text rather than as epoch numbers.
		final JavaTimeModule module = new JavaTimeModule();
		facilityExportObjectMapper.registerModule(module);
		facilityExportObjectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		facilityExportObjectMapper.enable(SerializationFeature.INDENT_OUTPUT);
	}

	private ObjectMapper facilityExportObjectMapper = new ObjectMapper();

	/**
	 * A second mapper with default settings, so MSC parameters are written without the mixins, the
	 * filter or indentation. Its output is stored as a string inside the export.
	 */
	private ObjectMapper mscParameterObjectMapper = new ObjectMapper();

	/**
	 * Returns the export as a JSON string. Sections that are not selected stay unset on the DTO. A
	 * null or empty selection raises ParameterValidationException, and a serialization failure
	 * raises ExportException.
	 */
	@Override
	public String exportAllConfig(String facilityId, String authorization, InputExportDTO inputExportDTO)
			throws BaseException, InvalidAttributeValueException, ExportException, ConfigurationException, IOException {
		// Checked here because validateExportRequest dereferences the input straight away.
		if (inputExportDTO == null) {
			throw new ParameterValidationException("Invalid Json Input , input is empty !! ");
		}
		validateExportRequest(inputExportDTO);

		// These start-up values are replaced only when their section is selected.
		List<SettingCategoryDTO> settingcategorylist = new ArrayList<>();
		SoftwareSettingsDTO softwareSettingDto = new SoftwareSettingsDTO();
		List<GuestSettingDTO> guestSettings = new ArrayList<>();
		Set<ShiftDTO> allocatedShifts = new HashSet<>();
		List<IntegratedAppServerDTO> externalDashboards = new ArrayList<>();
		Map<Integer, List<RuleDTO>> notificationSettings = new HashMap<>();
		ExportAllFacilityConfigDTO exportConfigDTO = new ExportAllFacilityConfigDTO();

		// List sections count as selected when the list is non-null and non-empty. Flag sections
		// use Boolean.TRUE.equals, so a null flag counts as not selected.
		if (inputExportDTO.isSystemsSelected() != null && !inputExportDTO.isSystemsSelected().isEmpty()) {
			exportConfigDTO.setSystems(getSystems(DEFAULT_LOCALE, facilityId, inputExportDTO));
		}
		// This check runs after getSystems, which may have appended device type ids. A request
		// that chose only systems can therefore still export device types here.
		if (inputExportDTO.isDeviceTypesSelected() != null && !inputExportDTO.isDeviceTypesSelected().isEmpty()) {
			exportConfigDTO.setDeviceTypes(getDeviceTypes(DEFAULT_LOCALE, facilityId, inputExportDTO));
		}
		if (inputExportDTO.isImageServersSelected() != null && !inputExportDTO.isImageServersSelected().isEmpty()) {
			exportConfigDTO.setImageServerList(getMediaServer(DEFAULT_LOCALE, inputExportDTO));
		}

		// modifyMediaServer rewrites the fetched servers' system maps in place. It is skipped when
		// getMediaServer found nothing.
		if (exportConfigDTO.getImageServerList() != null
				&& !ObjectUtils.isEmpty(exportConfigDTO.getImageServerList())) {
			modifyMediaServer(DEFAULT_LOCALE, exportConfigDTO, facilityId);
		}
		if (Boolean.TRUE.equals(inputExportDTO.isSoftwareSettingsSelected())) {
			settingcategorylist = softwareService.getSoftwareSettings(facilityId, DEFAULT_LOCALE);
			guestSettings = softwareService.getGuestUserSettings();
			softwareSettingDto.setSoftwareSettings(settingcategorylist);
			softwareSettingDto.setGuestSettings(guestSettings);
			exportConfigDTO.setSoftwareSettingsDto(softwareSettingDto);
		}
		if (Boolean.TRUE.equals(inputExportDTO.isUserpreferencesSelected())) {
			exportConfigDTO.setUserpreferences(fetchPreferences());
		}
		if (Boolean.TRUE.equals(inputExportDTO.isExternalDashboardsSelected())) {
			externalDashboards = inegratAppService.getAll();
			exportConfigDTO.setExternalDashboards(externalDashboards);
		}
		if (Boolean.TRUE.equals(inputExportDTO.isLdapSettingsSelected())) {
			exportConfigDTO.setLdapSettings(apLoginSettingsService.getLdapSettings());
		}
		if (Boolean.TRUE.equals(inputExportDTO.isAllocatedShiftsSelected())) {
			allocatedShifts = shiftService.getAllShiftsInFacility(facilityId);
			exportConfigDTO.setAllocatedShifts(allocatedShifts);
		}
		if (Boolean.TRUE.equals(inputExportDTO.isNotificationSettingsSelected())) {
			notificationSettings = ruleService.getRules(DEFAULT_LOCALE);
			// The rule map is edited in place: rules whose system is no longer configured are
			// dropped, and ids are turned into names and numbers.
			modifyNotificationSettings(facilityId,notificationSettings);
			exportConfigDTO.setNotificationSettings(notificationSettings);
		}
		if (Boolean.TRUE.equals(inputExportDTO.isControlBoxConfigSelected())) {
			// The true argument is passed straight through as isStartUp.
			exportConfigDTO.setControlboxes(getControlBoxes(DEFAULT_LOCALE, true));
		}
		// The catch sits outside the loop, so the first system that fails ends the loop, and
		// entries already collected are still exported. For example, with ids [A, B, C] where B
		// has no controller address, only A is exported and the error is logged. Exceptions of
		// other types leave exportAllConfig.
		if (inputExportDTO.isMscParametersSelected() != null
				&& !ObjectUtils.isEmpty(inputExportDTO.isMscParametersSelected())) {
			List<ParametersExportDTO> mscExportlist = new ArrayList<>();
			try {
				for (String id : inputExportDTO.isMscParametersSelected()) {
					mscExportlist.add(getMscParameters(facilityId, id, authorization));
				}
			} catch (MWCServiceValidationException | MWCServiceException e) {
				LOG.error(e.getLocalizedMessage());
			}
			exportConfigDTO.setMscParameters(mscExportlist);
		}
		
		if (Boolean.TRUE.equals(inputExportDTO.isMqttConfig())) {
			exportConfigDTO.setMqttConfig(getMqttConfig());
		}
	
		if (Boolean.TRUE.equals(inputExportDTO.isNodeRedConfig())) {
			exportConfigDTO.setNodeRedConfig(getNoderedConfig());
		}
		

		// Fields named id, deviceTypeId, conditionId and statisticId are left out of any bean
		// bound to the filter id "jsonFilter". The filter is built per call and handed to the
		// writer.
		String jsonString = "";
		try {
			SimpleBeanPropertyFilter propertyFilter = SimpleBeanPropertyFilter.serializeAllExcept(new String[] { "id",
					"deviceTypeId", "conditionId", "statisticId" });
			FilterProvider filters = new SimpleFilterProvider().addFilter("jsonFilter", propertyFilter);
			jsonString = facilityExportObjectMapper.writer(filters).writeValueAsString(exportConfigDTO);
		} catch (JsonProcessingException e) {
			// The Jackson message is appended so the cause is still visible.
			throw new ExportException(
					"Unable to retrieve Config details due to JsonProcessing Exception." + e.getMessage());
		}
		return jsonString;
	}

	/**
	 * For each selected system id, the localized system DTO is loaded. The raw device map is also
	 * read, and device type ids above 15 are gathered from it. Ids whose DTO lookup returns null
	 * are left out of the list, but their device types are still gathered.
	 */
	private List<SystemConfigDTO> getSystems(String locale, String facilityId, InputExportDTO inputExportDTO)
			throws BaseException {
		List<SystemConfigDTO> systemlist = new ArrayList<>();
		Set<Integer> deviceTypeForExport = new HashSet<>();
		for (String systemids : inputExportDTO.isSystemsSelected()) {
			SystemConfigDTO systemconfigDTO = systemConfigService.getSystemById(facilityId, systemids, locale);
			Map<String, IDeviceConfig> devices = systemConfigService.getSystemConfig(facilityId, systemids)
					.getDevices();
			for (IDeviceConfig device : devices.values()) {
				Integer deviceTypeId = device.getDeviceTypeId();
				if (deviceTypeId != null && deviceTypeId > 15) {
					deviceTypeForExport.add(deviceTypeId);
				}
			}

			if (systemconfigDTO != null) {
				systemlist.add(systemconfigDTO);
			}
		}
		// If no system was found, the request's device type selection is left untouched.
		if (systemlist.isEmpty()) {
			return Collections.emptyList();
		} else {
			List<Integer> deviceTypesSelected = inputExportDTO.isDeviceTypesSelected();
			// ObjectUtils.isEmpty is true for null or empty. A fresh list is stored back on the
			// request, so getDeviceTypes later reads these ids. Duplicates added here are harmless
			// because getDeviceTypes turns the list into a set.
			if (ObjectUtils.isEmpty(deviceTypesSelected)) {
				deviceTypesSelected = new ArrayList<>();
				inputExportDTO.setDeviceTypesSelected(deviceTypesSelected);
			}
			deviceTypesSelected.addAll(deviceTypeForExport);

		}
		return systemlist;
	}

	/**
	 * Delegates to the image server service for the selected ids. An empty result is returned as
	 * Collections.emptySet().
	 */
	private Set<ImageServerDTO> getMediaServer(String locale, InputExportDTO inputExportDTO) {

		List<String> selectedIds = inputExportDTO.isImageServersSelected();
		Set<ImageServerDTO> imageserverlist = imageservice.getExportMSList(selectedIds, locale);
		if (imageserverlist.isEmpty()) {
			return Collections.emptySet();
		}
		return imageserverlist;
	}

	/**
	 * For each image server, its map from system id to device ids is rewritten. Each device id
	 * that belongs to a device assigned to that system becomes the device's number. The entry is
	 * then re-keyed by system name. For example, {"S7": {"12","40"}}, where S7 is named "Line A",
	 * device 12 has number 3 and 40 is not assigned to S7, ends as {"Line A": {"40","3"}}.
	 */
	private void modifyMediaServer(String locale, ExportAllFacilityConfigDTO exportConfigDTO, String facilityId)
			throws BaseException {
		List<String> systemIds = new ArrayList<>();
		Set<String> systemNames = new HashSet<>();
		Set<String> devices = new HashSet<>();
		for (ImageServerDTO imageserver : exportConfigDTO.getImageServerList()) {
			Map<String, Set<String>> tempMap = new HashMap<>();
			Set<DeviceDTO> deviceDtolist = new HashSet<>();
			// Each server's systems map must be non-null here.
			if (!imageserver.getSystems().isEmpty()) {
				for (Map.Entry<String, Set<String>> systemsMap : imageserver.getSystems().entrySet()) {
					SystemConfigDTO systemconfig = systemConfigService.getSystemById(facilityId, systemsMap.getKey(),
							locale);
					// The map's own value set is taken, so the edits below change it in place
					// under both the id key and the name key.
					devices = systemsMap.getValue();
					if (systemconfig != null) {
						if (!systemconfig.getAssignedDevices().isEmpty()) {
							deviceDtolist = systemconfig.getAssignedDevices();
							// The numbers are added after the loop, so no number is taken for the
							// id of another device.
							Set<String> deviceNumbers = new HashSet<>();
							for (DeviceDTO devicedto : deviceDtolist) {
								// Only ids that match a device assigned to this system are
								// changed. A device whose number already equals its id keeps its
								// entry.
								if (devices.contains(devicedto.getDeviceId())) {
									deviceNumbers.add(Integer.toString(devicedto.getDeviceNumber()));
									if (!Integer.toString(devicedto.getDeviceNumber())
											.equalsIgnoreCase(devicedto.getDeviceId()))
										devices.remove(devicedto.getDeviceId());
								}
							}
							devices.addAll(deviceNumbers);
						}
						// Systems not found in configuration are not added to systemIds, so they
						// keep their id key through the clean-up pass.
						tempMap.put(systemconfig.getSystemName(), devices);
						systemNames.add(systemconfig.getSystemName());
						systemIds.add(systemconfig.getSystemId());
					}
				}
			}
			// New keys are merged only after iterating the entry set, because putting into the map
			// during that iteration would throw ConcurrentModificationException.
			imageserver.getSystems().putAll(tempMap);
		}
		// systemIds gathers ids from every server, so each server checks containsKey first. An id
		// that equals some system name is kept, since that key now holds a renamed entry.
		for (ImageServerDTO imageServer : exportConfigDTO.getImageServerList()) {
			for (String id : systemIds) {
				if (imageServer.getSystems().containsKey(id) && !systemNames.contains(id)) {
					imageServer.getSystems().remove(id);
				}
			}
		}
	}

	/**
	 * Rewrites health, performance and summary rules so they refer to systems by name. Rules whose
	 * system id is not configured are dropped. Rules with an empty system id pass through
	 * unchanged. Only performance rules also get device and device group ids rewritten.
	 */
	private void modifyNotificationSettings(String facilityId, Map<Integer, List<RuleDTO>> notifications) throws BaseException {
		Map<String, AttributeValuesCustomObject> attributesData = new HashMap<>();
		// The map must be non-null. An empty map is left as is.
		if (!(notifications.isEmpty())) {
			if (notifications.containsKey(RuleConstants.HEALTH_EVENT_ID)) {
				List<RuleDTO> ruledtoList = new ArrayList<>();
				List<RuleDTO> updatedlist = new ArrayList<>();
				ruledtoList = notifications.get(RuleConstants.HEALTH_EVENT_ID);
				if (!ruledtoList.isEmpty()) {
					for (RuleDTO rule : ruledtoList) {
						if (!(rule.getSystemIds().isEmpty())) {
							try {
								// Only the ResourceNotFoundException matters here. On it, continue
								// skips the add below, so the rule is left out of the rebuilt list
								// and out of the export.
								systemConfigCache.isConfiguredSystem(facilityId, rule.getSystemIds());
							} catch (ResourceNotFoundException e) {
								LOG.warn(
										"Error while getting system from systemconfig. This system might have been deleted. Error: {}",
										e.getMessage());
								continue;
							}
							SystemConfigDTO systemconfig = systemConfigService.getSystemById(facilityId,
									rule.getSystemIds(), DEFAULT_LOCALE);
							if ((systemconfig != null) && !(rule.getAttributeData().isEmpty())) {
								attributesData = rule.getAttributeData();
								// The "systemKey" attribute value is put back unchanged; only the
								// rule's system id becomes the system name. Rules without this key
								// keep their id.
								if (attributesData.containsKey("systemKey")) {
									AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
									valuesCustomObject = attributesData.get("systemKey");
									rule.setSystemIds(systemconfig.getSystemName());
									attributesData.put("systemKey", valuesCustomObject);
								}
								rule.setAttributeData(attributesData);
							}
						}
						updatedlist.add(rule);
					}
				}
				// The health list is always replaced, even by an empty rebuilt list. The
				// performance and summary lists below are replaced only when they were non-empty.
				notifications.remove(RuleConstants.HEALTH_EVENT_ID);
				notifications.put(RuleConstants.HEALTH_EVENT_ID, updatedlist);
			}
			if (notifications.containsKey(RuleConstants.PERFORMANCE_EVENT_ID)) {
				List<RuleDTO> performRulelist = new ArrayList<>();
				List<RuleDTO> newperformRulelist = new ArrayList<>();
				performRulelist = notifications.get(RuleConstants.PERFORMANCE_EVENT_ID);
				if (!(performRulelist.isEmpty())) {
					for (RuleDTO rule : performRulelist) {
						if (!(rule.getSystemIds().isEmpty())) {
							try {
								systemConfigCache.isConfiguredSystem(facilityId, rule.getSystemIds());
							} catch (ResourceNotFoundException e) {
								LOG.warn(
										"Error while getting system from systemconfig. This system might have been deleted. Error: {}",
										e.getMessage());
								continue;
							}
							SystemConfigDTO systemconfig = systemConfigService.getSystemById(facilityId,
									rule.getSystemIds(), DEFAULT_LOCALE);
							if ((systemconfig != null) && !(rule.getAttributeData().isEmpty())) {
								attributesData = rule.getAttributeData();
								if (attributesData.containsKey("systemKey")) {
									AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
									valuesCustomObject = attributesData.get("systemKey");
									rule.setSystemIds(systemconfig.getSystemName());
									attributesData.put("systemKey", valuesCustomObject);
								}
								// Device ids in "deviceKey" become device numbers, and ids of
								// devices no longer assigned to the system are dropped. For
								// example, ids [12, 40] with device 12 numbered 3 and 40
								// unassigned become [3]. Each assigned device id must parse as an
								// integer, or Integer.valueOf throws NumberFormatException.
								if (attributesData.containsKey("deviceKey")) {
									AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
									valuesCustomObject = attributesData.get("deviceKey");
									List<Integer> deviceIds = new ArrayList<>();
									Set<DeviceDTO> Devices = systemconfig.getAssignedDevices();
									for (DeviceDTO device : Devices) {
										if (valuesCustomObject.getIds().contains(Integer.valueOf(device.getDeviceId()))) {
											deviceIds.add(device.getDeviceNumber());
										}
									}
									valuesCustomObject.setIds(deviceIds);
									attributesData.put("deviceKey", valuesCustomObject);
								}
								// Group ids keep their values. Only those of groups still on the
								// system survive, in the iteration order of getDeviceGroups.
								if (attributesData.containsKey("deviceGroupKey")) {
									AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
									valuesCustomObject = attributesData.get("deviceGroupKey");
									List<Integer> deviceGroupIds = new ArrayList<>();
									Set<DeviceGroupDTO> devicesGroupes = systemconfig.getDeviceGroups();
									for (DeviceGroupDTO devicesGroup : devicesGroupes) {
										if (valuesCustomObject.getIds().contains(Integer.valueOf(devicesGroup.getDeviceGroupId()))) {
											deviceGroupIds.add(Integer.valueOf(devicesGroup.getDeviceGroupId()));
										}
									}
									valuesCustomObject.setIds(deviceGroupIds);
									attributesData.put("deviceGroupKey", valuesCustomObject);
								}
								rule.setAttributeData(attributesData);
							}
						}
						newperformRulelist.add(rule);
					}
					notifications.put(RuleConstants.PERFORMANCE_EVENT_ID, newperformRulelist);
				}
			}
			if (notifications.containsKey(RuleConstants.SUMMARY_EVENT_ID)) {
				List<RuleDTO> updtsummarylist = new ArrayList<>();
				List<RuleDTO> summarylist = new ArrayList<>();
				summarylist = notifications.get(RuleConstants.SUMMARY_EVENT_ID);
				if (!(summarylist.isEmpty())) {
					for (RuleDTO rule : summarylist) {
						if (!(rule.getSystemIds().isEmpty())) {
							try {
								systemConfigCache.isConfiguredSystem(facilityId, rule.getSystemIds());
							} catch (ResourceNotFoundException e) {
								LOG.warn(
										"Error while getting system from systemconfig. This system might have been deleted. Error: {}",
										e.getMessage());
								continue;
							}
							SystemConfigDTO systemconfig = systemConfigService.getSystemById(facilityId,
									rule.getSystemIds(), DEFAULT_LOCALE);
							if ((systemconfig != null) && !(rule.getAttributeData().isEmpty())) {
								attributesData = rule.getAttributeData();
								if (attributesData.containsKey("systemKey")) {
									AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
									valuesCustomObject = attributesData.get("systemKey");
									rule.setSystemIds(systemconfig.getSystemName());
									attributesData.put("systemKey", valuesCustomObject);
								}
								rule.setAttributeData(attributesData);
							}
						}
						updtsummarylist.add(rule);
					}
					notifications.put(RuleConstants.SUMMARY_EVENT_ID, updtsummarylist);
				}
			}
		}
	}

	/**
	 * The && chain short-circuits at the first chosen section, so later getters are read only when
	 * every earlier section is unselected. The error-translation flag is not checked, so on its
	 * own it does not count as a selection.
	 */
	private void validateExportRequest(InputExportDTO inputExportDTO) throws ParameterValidationException {
		if (inputExportDTO.isSystemsSelected().isEmpty() && inputExportDTO.isImageServersSelected().isEmpty()
				&& !inputExportDTO.isSoftwareSettingsSelected() && !inputExportDTO.isUserpreferencesSelected()
				&& !inputExportDTO.isAllocatedShiftsSelected() && !inputExportDTO.isExternalDashboardsSelected()
				&& !inputExportDTO.isLdapSettingsSelected() && !inputExportDTO.isNotificationSettingsSelected()
				&& inputExportDTO.isMscParametersSelected().isEmpty() && !inputExportDTO.isControlBoxConfigSelected()
				&& !inputExportDTO.isMqttConfig() && !inputExportDTO.isNodeRedConfig()
				&& inputExportDTO.isDeviceTypesSelected().isEmpty()) {
			throw new ParameterValidationException("Please Select Atleast one Configuration to Export");
		}
	}

	/**
	 * Setter injection of the image server service used by getMediaServer.
	 */
	@Autowired
	public void setService(IImageServerService service) {
		this.imageservice = service;
	}

	@Autowired
	@Lazy
	public void setLoginCustomUserDetailsService(ApLoginCustomUserDetailsService customUserDetailsService) {
		this.customUserDetailsService = customUserDetailsService;
	}

	/**
	 * Also injected lazily, so the preference service bean is looked up only when fetchPreferences
	 * first uses it.
	 */
	@Autowired
	@Lazy
	public void setLoginUserPreferenceService(IApLoginUserPreferencesService loginUserPreferenceService) {
		this.loginUserPreferenceService = loginUserPreferenceService;

	}

	@Autowired
	public void setIntegratedAppServerService(IIntegratedAppService integratedAppServerService) {
		this.inegratAppService = integratedAppServerService;
	}

	/**
	 * Maps each user id, as a string, to its stored preferences string. The guest user is always
	 * added under "-99": with its preferences if a record exists, otherwise with a not-found
	 * message. For example, users 5 and 7 with no guest record give {"5": …, "7": …, "-99": "Users
	 * Preferences Are Not Found "}. A guest row already returned by getAllPreferences is
	 * overwritten by the lookup below.
	 */
	public Map<String, String> fetchPreferences() throws InvalidAttributeValueException {
		Map<String, String> userpreferences = new HashMap<>();
		Long GUEST_USER_ID = -99L;
		List<ApLoginUserPreferences> allPreferences = new ArrayList<>();
		allPreferences = loginUserPreferenceService.getAllPreferences();
		for (ApLoginUserPreferences preferences : allPreferences) {
			userpreferences.put(Long.toString(preferences.getUserId()), preferences.getPreferences());
		}
		if (loginUserPreferenceService.getPreferences(GUEST_USER_ID) != null) {
			String guestUserpreferences = loginUserPreferenceService.getPreferences(GUEST_USER_ID).getPreferences();
			userpreferences.put(Long.toString(GUEST_USER_ID), guestUserpreferences);
		}
		if (loginUserPreferenceService.getPreferences(GUEST_USER_ID) == null) {
			String response = "Users Preferences Are Not Found ";
			userpreferences.put(Long.toString(GUEST_USER_ID), response);
		}
		return userpreferences;
	}

	/**
	 * A null result from the control box service becomes an empty list.
	 */
	private List<ControlBoxDTO> getControlBoxes(String locale, boolean isStartUp) {
		List<ControlBoxDTO> controlboxes = null;
		controlboxes = controlBoxService.getAllControlBoxes(locale, isStartUp);
		if (controlboxes == null) {
			return Collections.emptyList();
		}
		return controlboxes;
	}

	/**
	 * Builds one MSC export entry for a system. It fetches all variables, clears the static
	 * parameters, resolves the system name and the single controller's IP address, and serializes
	 * the variables with the plain mapper. The entry's system id holds the system name when one is
	 * known, otherwise the raw id.
	 */
	private ParametersExportDTO getMscParameters(String facilityId, String systemId, String authorization) throws BaseException {
		ParametersDTO result = null;
		ParametersExportDTO mscParameters = new ParametersExportDTO();
		try {
			result = mscService.getAllVariables(facilityId, systemId, authorization, DEFAULT_LOCALE);
			// Static parameters are cleared before serialization, so they are not carried into the
			// export.
			result.setStaticParams(null);
		} catch (ServiceInputValidationException se) {
			// Both catches rethrow unchanged, so an MWCServiceException reaches the catch in
			// exportAllConfig, which ends the MSC loop.
			throw se;
		} catch (MWCServiceException mwcEx) {
			throw mwcEx;
		}
		String systemName = "";
		SystemConfigDTO systemConfig = systemConfigService.getSystemById(facilityId, systemId, DEFAULT_LOCALE);
		if (systemConfig.getSystemName() != null) {
			systemName = systemConfig.getSystemName();
		}
		String mscparameters = "";
		String ipAddress = "";
		// getIpAddress throws MWCServiceValidationException unless the system has exactly one
		// controller with an address.
		ipAddress = getIpAddress(facilityId,systemId);
		try {
			mscparameters = mscParameterObjectMapper.writeValueAsString(result);
		} catch (JsonProcessingException e) {
			// A serialization failure still exports the entry, with an empty parameters string.
			mscparameters = "";
		}
		mscParameters.setParameters(mscparameters);
		mscParameters.setIpAddress(ipAddress);
		if (systemName.isEmpty()) {
			mscParameters.setSystemId(systemId);
		} else {
			mscParameters.setSystemId(systemName);
		}
		return mscParameters;
	}

	/**
	 * Scans the cached system's devices for those whose template name is exactly "Controller" and
	 * returns the last non-empty address seen. For example, two controllers where only one has an
	 * address still fail as too many.
	 */
	private String getIpAddress(String facilityId, String systemId) throws BaseException {
		String ipAddress=null;
		ISystemConfig system = systemConfigCache.getSystemById(facilityId, systemId, true);
		Iterator<IDeviceConfig> devices = system.getDevices().values().iterator();
		IDeviceConfig device = null;
		int controllers = 0;
		while (devices.hasNext()) {
			device = devices.next();
			if ("Controller".equals(device.getDeviceTemplateName())) {
				// Every controller is counted, so a single one without an address is reported as
				// such.
				controllers++;
				if (StringUtils.isEmpty(device.getIpAddress())) {
					LOG.error("No Valid IP Address for the given Controller Device {} ", device.getDeviceName());
				} else {
					ipAddress = device.getIpAddress();
				}
			}
		}

		// Checked in order: no controller reports the system name, more than one is rejected, and
		// a single controller without an address is rejected after the error logged above.
		if (controllers == 0) {
			throw new MWCServiceValidationException("CONTROLLER_DEVICE_NOT_FOUND",
					"msc-parameters", new Object[] { system.getSystemName() });
		} else if (controllers > 1) {
			throw new MWCServiceValidationException("TOO_MANY_CONTROLLER_DEVICE_FOUND",
					"msc-parameters", null);
		} else if (StringUtils.isEmpty(ipAddress)) {
			throw new MWCServiceValidationException("NO_VALID_IP_FOR_CONTROLLER_DEVICE",
					"msc-parameters", null);
		}
		return ipAddress;
	}

	/**
	 * Keeps the facility's device types whose id is in the selection, including ids appended by
	 * getSystems. Each match is copied into an import DTO with BeanUtils.copyProperties, which
	 * copies readable properties to same-named writable ones.
	 */
	private List<DeviceTypeConfigImportDTO> getDeviceTypes(String locale, String facilityId, InputExportDTO inputExportDTO) throws BaseException {
		List<DeviceTypeConfigImportDTO> deviceTypeWithErrorTranslation = new ArrayList<>();
		List<DeviceTypeDTOV2> allDeviceTypes = deviceService.getAllDeviceTypes(facilityId, locale);
		// Called only when the selection is non-empty, so building the set from the list here is
		// safe.
		Set<Integer> deviceTypeIdSet = new HashSet<>(inputExportDTO.isDeviceTypesSelected());
		for (DeviceTypeDTOV2 typeDTOV2 : allDeviceTypes) {
			if (deviceTypeIdSet.contains(typeDTOV2.getId())) {
				DeviceTypeConfigImportDTO configImportDTO = new DeviceTypeConfigImportDTO();
				BeanUtils.copyProperties(typeDTOV2, configImportDTO);
				deviceTypeWithErrorTranslation.add(configImportDTO);
			}
		}

		// Translations are fetched one device type at a time, and only when the error-translation
		// flag is TRUE. The id is passed as a string.
		if (!ObjectUtils.isEmpty(deviceTypeWithErrorTranslation)
				&& Boolean.TRUE.equals(inputExportDTO.isErrorTranslationSelected())) {

			for (DeviceTypeConfigImportDTO dto : deviceTypeWithErrorTranslation) {

				List<DeviceTypeErrorTranslationDTO> translations = deviceTypeErrorTranslationService
						.getTranslationsByDeviceTypeId(dto.getId().toString(), locale, true);
				dto.setErrorTranslations(translations);
			}

		}
		return deviceTypeWithErrorTranslation;
	}

	/**
	 * Fetches the MQTT feeds from the data acquisition service as raw JSON text. A
	 * RestClientException yields null, so a failed call leaves the mqtt section unset instead of
	 * failing the export.
	 */
	private String getMqttConfig()
    {
		try {
		URI uri = UriComponentsBuilder
                .fromUriString(
                		configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/get-all-feeds")
                .build().toUri();
        return rest.getForObject(uri, String.class);
		}
		catch (RestClientException e) {
            return null;
        }
    }
	
	/**
	 * The service returns JSON text, and only its "url" member is exported. JSONObject.get throws
	 * JSONException if that member is missing. A null response exports null.
	 */
	private String getNoderedConfig() throws IOException{
		String noderedConfig =noderedService.getUrl();
		if (noderedConfig != null) {
			JSONObject response = new JSONObject(noderedConfig);
			return response.get("url").toString();
		}
		else
			return null;
	}
}

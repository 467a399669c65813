/*
 * Restores a whole facility configuration from one exported JSON document and reports a result for
 * each section. importFacilityConfigbyFile checks the text, parses it into the shared
 * importAllfacilityDTO field and rejects a file that has no known section. executeBackupRestore
 * then runs each section that is present through its own helper, and each helper adds an
 * ImportResponseDTO under a section key. Systems are created before media servers, notification
 * rules and MSC parameters, because those helpers look systems up by the names in the file and
 * substitute the new ids. evaluateResponse later folds all entries into one overall status.
 */
package com.galrivio.ilcore.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.model.ApLoginLdapSettings;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.service.IApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginCustomUserDetailsService;
import com.galrivio.ap.components.mediaserver.exception.MediaServerNotUpdatedException;
import com.galrivio.ap.components.mediaserver.exception.MediaServerValidationException;
import com.galrivio.ap.components.ruleEngine.constant.RuleConstants;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesCustomObject;
import com.galrivio.ap.components.ruleEngine.dto.AttributeValuesDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.ap.components.ruleEngine.dto.RuleRequestDTO;
import com.galrivio.ap.components.ruleEngine.exception.RuleAlreadyExistsException;
import com.galrivio.ap.components.ruleEngine.exception.RuleEngineParameterValidationException;
import com.galrivio.ap.components.ruleEngine.exception.RuleProcessorException;
import com.galrivio.ap.components.ruleEngine.service.IRuleService;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ValidationException;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.exception.ServiceInputValidationException;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.GuestSettingDTO;
import com.galrivio.il.commons.model.global.SettingCategoryDTO;
import com.galrivio.il.commons.model.global.SettingDTO;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceGroupUIDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.ImportResponseDTO;
import com.galrivio.il.commons.model.global.config.ImportSystemsDTO;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.il.commons.model.global.config.ParametersExportDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.IControlBoxDAO;
import com.galrivio.ilcore.dao.service.ISystemConfigService;
import com.galrivio.ilcore.model.ImportAllFacilityConfigDTO;
import com.galrivio.ilcore.service.config.DeviceService;
import com.galrivio.ilcore.service.config.FacilityService;
import com.galrivio.ilcore.service.config.IControlBoxService;
import com.galrivio.ilcore.service.config.IDeviceTypeErrorTranslationService;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.config.IIntegratedAppService;
import com.galrivio.ilcore.service.config.IMaxwellConnectService;
import com.galrivio.ilcore.service.config.ISystemConfigImportService;
import com.galrivio.ilcore.service.config.ISystemConfigUtil;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.service.config.SystemConfigurationService;
import com.galrivio.ilcore.util.convertor.ControlBoxConverter;
import com.galrivio.ilcore.util.convertor.SystemConfigConvertor;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.junit.platform.commons.PreconditionViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Spring singleton. Most collaborators are field-injected; the image server, integrated app, user
 * details and preference services come in through setters, the last two as lazy proxies.
 */
@Service
public class ImportAllFacilityConfigService implements IImportFacilityConfig {

	private static final Logger LOG = LoggerFactory.getLogger(ImportAllFacilityConfigService.class);

	/**
	 * Supplies the IFacilityConfig against which device type names, labels and error translations
	 * are validated and added.
	 */
	@Autowired
	private FacilityService facilityService;
	
	/**
	 * Interface-typed system service. It looks systems up by name, creates system groups, makes
	 * the disable call before the media servers and checks the active/passive rule. It is a
	 * separate field from the concrete systemConfigurationService further down.
	 */
	@Autowired
	ISystemConfigurationService systemConfigService;
	
	/**
	 * Set through setService rather than by a field annotation; both the per-server and the batch
	 * media server imports go through it.
	 */
	private IImageServerService imageservice;
	
	/**
	 * Receives the whitelisted software settings one at a time and the guest settings as one JSON
	 * string.
	 */
	@Autowired
	ISoftwareSettingsService softwareService;
	
	/**
	 * Only read: importAllControlBoxes lists the control boxes already stored so it can compare
	 * counts when it chooses a status.
	 */
	@Autowired
	private IControlBoxDAO controlBoxRepo;
	
	@Autowired
	private ControlBoxConverter controlBoxConverter;

	/**
	 * Holds all configured systems. isSystemNameUnique scans it and validateTotalAllowedSystem
	 * reads the license-allowed count from it, which is why it is refreshed right after systems
	 * are created.
	 */
	@Autowired
	private ISystemConfigurationCache systemConfigCache;

	/**
	 * Queried for expiry, validity and the allowed number of systems while systems are validated.
	 */
	@Autowired
	private ILicenseService licenseService;

	@Autowired
	private SystemConfigConvertor systemConvertor;
	
	@Autowired
	private IDecryptionService decryptionService;
	
	/**
	 * Imports the configuration sections named in the key set into a system that has just been
	 * created.
	 */
	@Autowired
	private ISystemConfigImportService systemConfigImportService;
	
	/**
	 * System group cache; it is cleared and refreshed in the finally block of
	 * executeBackupRestore, and importSystemsAndGroups refreshes it again.
	 */
	@Autowired
	private ISystemGroupConfigurationCache cacheService;
	
	/**
	 * Concrete service used to count configured systems and to validate each system before it is
	 * imported.
	 */
	@Autowired
	SystemConfigurationService systemConfigurationService;
	
	/**
	 * Performs the JSON format check and validates system names and labels, reporting failures as
	 * ParameterValidationException.
	 */
	@Autowired
	private ISystemConfigUtil systemConfigUtil;
	
	@Autowired
	IApLoginSettingsService apLoginSettingsService;
	
	/**
	 * Turns message keys into localized text. Most callers reach it through the private
	 * getLocalizedMessage, which falls back to the key.
	 */
	@Autowired
	private ILocalizedMessagesService localizedMessagesService;

	@Autowired
	private IShiftService shiftService;
	
	/**
	 * Creates the system record before its sections are imported.
	 */
	@Autowired
	private ISystemConfigService configService;

	/**
	 * Receives one rule request for each notification rule in the file.
	 */
	@Autowired
	private IRuleService ruleService;
	
	/**
	 * Provides, through getDacqUrl, the base URL to which each MQTT feed is posted.
	 */
	@Autowired
	private IServicesProperties configuration;
	
	@Autowired
	RestOperations rest;
	
	@Autowired
	private IControlBoxService controlBoxService;
	
	/**
	 * Pushes each system's application parameter string during the MSC parameter import.
	 */
	@Autowired
	private IMaxwellConnectService mscService;
	
	/**
	 * Validates and adds device types, and reads and updates the devices of a system for the MSC
	 * import.
	 */
	@Autowired
	private DeviceService deviceService;
	
	@Autowired
	private IDeviceTypeErrorTranslationService deviceTypeErrorTranslationService;

	/**
	 * Stores the Node-RED configuration string and returns a URL; whether that URL is empty
	 * decides the result.
	 */
	@Autowired
	INodeRedServicePackage noderedService;
	
	/**
	 * Informed of system group changes once the caches have been rebuilt at the end of an import.
	 */
	@Autowired
	private INotifierService notifierService;

	/**
	 * Set through setIntegratedAppServerService; saves each external dashboard.
	 */
	private IIntegratedAppService integratAppService;

	/**
	 * Preference map key "-99". The entry under it is written as the global preference, not as a
	 * user preference.
	 */
	private static final Long GUEST_USER_ID = Long.valueOf("-99");

	/**
	 * Fixed user id "-1". saveUserPreferance writes its preferences only when both the file and
	 * the stored preferences hold an entry for it; the next constant works the same way with "-2".
	 */
	private static final Long SICK_ADMIN = Long.valueOf("-1");

	private static final Long SICK_SERVICE = Long.valueOf("-2");

	/**
	 * Injected lazily through setLoginUserPreferenceService; reads the stored preferences and
	 * writes global and per-user ones.
	 */
	private IApLoginUserPreferencesService loginUserPreferenceService;

	/**
	 * Injected lazily; gives the id of the user performing the import.
	 */
	private ApLoginCustomUserDetailsService customUserDetailsService;

	/**
	 * Names of the system configuration sections imported for every system. importSystems builds
	 * its own local set with the same names.
	 */
	private String[] keys = { "systemsettings", "evaluationconditions", "statistics", "userdefinedfield", "device",
			"devicegroup" };

	/**
	 * Built once from keys. executeImportSystems passes it to importSystem, and validateAllSystems
	 * passes it to validation through getConfigurationKeys.
	 */
	private Set<String> configurationKeys = new HashSet<>(Arrays.asList(keys));

	/**
	 * Holds the most recently parsed file. jsonToDtoMapper replaces it on each successful parse,
	 * every import step reads it through getImportAllfacilityDTO, and it is not cleared after an
	 * import.
	 */
	private ImportAllFacilityConfigDTO importAllfacilityDTO = new ImportAllFacilityConfigDTO();

	/**
	 * One mapper, configured in the constructor, reused to parse the file, to read and
	 * re-serialize MQTT feeds and to serialize guest settings.
	 */
	private ObjectMapper facilityImportObjectMapper = new ObjectMapper();

	/**
	 * @return the importAllfacilityDTO
	 */
	private ImportAllFacilityConfigDTO getImportAllfacilityDTO() {
		return importAllfacilityDTO;
	}

	/**
	 * @param importAllfacilityDTO the importAllfacilityDTO to set
	 */
	private void setImportAllfacilityDTO(ImportAllFacilityConfigDTO importAllfacilityDTO) {
		this.importAllfacilityDTO = importAllfacilityDTO;
	}

	/**
	 * @return the configurationKeys
	 */
	public Set<String> getConfigurationKeys() {
		return configurationKeys;
	}

	/**
	 * @return the systemConvertor
	 */
	public SystemConfigConvertor getSystemConvertor() {
		return systemConvertor;
	}

	/**
	 * @return the systemConfigCache
	 */
	public ISystemConfigurationCache getSystemConfigCache() {
		return systemConfigCache;
	}

	/**
	 * default constructor
	 */
	public ImportAllFacilityConfigService() {
		// JavaTimeModule lets java.time fields in the file deserialize. Ignoring unknown
		// properties lets a file with extra fields still parse. Disabling
		// ADJUST_DATES_TO_CONTEXT_TIME_ZONE keeps parsed date-times at the offset written in the
		// file instead of converting them to the mapper's time zone.
		JavaTimeModule module = new JavaTimeModule();
		facilityImportObjectMapper.registerModule(module);
		facilityImportObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		facilityImportObjectMapper.configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false);
	}

	/**
	 * This method is used for importing of overall facility configuration as json Facility.json.
	 * Imports run one at a time, as the parsed configuration is held in a field of this service.
	 */
	@Override
	public synchronized Map<String,ImportResponseDTO> importFacilityConfigbyFile(String facilityJson, String facilityId,
			String authorization, String locale) throws IOException, BaseException {
		// newResponseMap collects message lists alongside the results. Only importResponseMap is
		// returned, and that map is what evaluateResponse later consumes.
		Map<String, List<String>> newResponseMap = new HashMap<>();
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		// Three gates run in order. Each returns a DTO coded PRECONDITION_FAILED only on failure,
		// after it has already put the failure under JsonFileException; a passing gate returns a
		// DTO with no code set. The second gate must come before the third, because
		// assertFileParamNotNull reads the field that the second one fills.
		ImportResponseDTO responseDto = jsonValidate(facilityJson, newResponseMap, importResponseMap, locale);
		if (HttpStatus.PRECONDITION_FAILED.value() == responseDto.getCode()) {
			return importResponseMap;
		}
		
		responseDto =  jsonToDtoMapper(facilityJson, newResponseMap, importResponseMap, locale);
		if (HttpStatus.PRECONDITION_FAILED.value() == responseDto.getCode()) {
			return importResponseMap;
		}
		
		responseDto =  assertFileParamNotNull(newResponseMap, importResponseMap, locale);
		if (HttpStatus.PRECONDITION_FAILED.value() == responseDto.getCode()) {
			return importResponseMap;
		}
		
		// A BaseException thrown here reaches the caller only after the finally block in
		// executeBackupRestore has rebuilt the caches.
		executeBackupRestore(importResponseMap, newResponseMap, facilityId, authorization, locale);
		return importResponseMap;
	}

	/**
	 * Execute all the backup restore service call and return the result of each api response in particular Map for each sub parameter
	 * @param importResponseMap
	 * @param newResponseMap
	 * @param facilityId
	 * @param locale
	 * @throws BaseException
	 */
	private void executeBackupRestore(Map<String, ImportResponseDTO> importResponseMap, Map<String, List<String>> newResponseMap,String facilityId, String authorization, String locale) throws BaseException {
		// Sections run in a fixed order. Each call is guarded by a null or empty check on its part
		// of the file, so a file holding only some sections imports only those and leaves no entry
		// for the rest.
		try {
			if (!CollectionUtils.isEmpty(getImportAllfacilityDTO().getAllocatedShifts())) {
				// Each shift is added separately, so one rejected shift does not stop the others.
				importResponseMap.putAll(importAllocatedShifts(facilityId, getImportAllfacilityDTO().getAllocatedShifts(), locale));
			}
			if (getImportAllfacilityDTO().getSoftwareSettingsDto() != null && !CollectionUtils.isEmpty(getImportAllfacilityDTO().getSoftwareSettingsDto().getSoftwareSettings())) {
				// This overload writes its result straight into importResponseMap instead of
				// returning a map.
				importSoftwareSettings(getImportAllfacilityDTO(), importResponseMap, newResponseMap,facilityId);
			}

			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getDeviceTypes()))
			{
				// Valid new device types are added; for types that already exist, only their error
				// translations are added.
				importResponseMap.putAll(importDeviceTypes(getImportAllfacilityDTO().getDeviceTypes(),facilityId,locale));
			}

			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getSystems()))
			{
				// Passing null for name and label makes validateSystems keep each system's name
				// and label from the file. Non-null values would overwrite every system with the
				// same name and label.
				importResponseMap.putAll(importSystems(getImportAllfacilityDTO(),null,null,facilityId,authorization,locale));
			}
			
			// Called every time with a fixed "1" and "en_US", not the caller's locale, once
			// systems are done and before media servers are imported.
			systemConfigService.disable("1","en_US");
			// The time taken by the two media server steps is measured and logged at error level,
			// so it appears even where info logging is off.
			long begin = System.currentTimeMillis();
			if (!CollectionUtils.isEmpty(getImportAllfacilityDTO().getImageServerList())) {
				// mofifyMediaServer must run first. It replaces the system names and device
				// numbers in each server with the ids of the systems just created, and
				// importMediaServers then sends those ids.
				mofifyMediaServer(getImportAllfacilityDTO(), locale);
			}
			if (!CollectionUtils.isEmpty(getImportAllfacilityDTO().getImageServerList())) {
				importMediaServers(getImportAllfacilityDTO(), importResponseMap, locale);
			}
			long end = System.currentTimeMillis();
			LOG.error("************************* Media Server Import **********************  =>>{}",(end - begin));

			if (!CollectionUtils.isEmpty(getImportAllfacilityDTO().getUserpreferences())) {
				// The keys of this map are user ids as decimal strings; saveUserPreferance decides
				// which of them are written.
				importResponseMap.putAll(saveUserPreferance(getImportAllfacilityDTO().getUserpreferences(), locale));
			}
			if (getImportAllfacilityDTO().getSoftwareSettingsDto() != null &&
					!CollectionUtils.isEmpty(getImportAllfacilityDTO().getSoftwareSettingsDto().getGuestSettings())) {
				importResponseMap.putAll(importGuestSettings(getImportAllfacilityDTO().getSoftwareSettingsDto().getGuestSettings()));
			}
			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getExternalDashboards())){
				importResponseMap.putAll(importExternalDashboards(getImportAllfacilityDTO().getExternalDashboards(),locale));
			}
			if(getImportAllfacilityDTO().getLdapSettings()!=null){
				importResponseMap.putAll(importLdapSettings(getImportAllfacilityDTO().getLdapSettings()));
			}

			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getNotificationSettings()))
			{
				// modifyNotificationSettings rewrites the rules' system, device and device group
				// references to current ids in place. importNotificationSettings must see the
				// rewritten rules, so the order of these two calls matters.
				modifyNotificationSettings(getImportAllfacilityDTO().getNotificationSettings(),locale);
				importResponseMap.putAll(importNotificationSettings(getImportAllfacilityDTO().getNotificationSettings()));
			}
			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getMscParameters()))
			{
				// MSC parameters name their system in systemId. The helper resolves that name to
				// the new system id, so the systems must already exist.
				importResponseMap.putAll(importMscParameters(getImportAllfacilityDTO().getMscParameters(),facilityId,authorization,locale));
			}
			if(!CollectionUtils.isEmpty(getImportAllfacilityDTO().getControlboxes()))
			{
				// Every control box in the file is added as new, with its id cleared first.
				importResponseMap.putAll(importAllControlBoxes(getImportAllfacilityDTO().getControlboxes(),locale));
			}
			// ObjectUtils.isEmpty treats both null and "" as empty, so an empty MQTT string adds
			// no mqttLabel entry.
			if(!ObjectUtils.isEmpty(getImportAllfacilityDTO().getMqttConfig()))
			{
				importResponseMap.putAll(importMqttConfig(getImportAllfacilityDTO().getMqttConfig(),locale));
			}
			if(!ObjectUtils.isEmpty(getImportAllfacilityDTO().getNodeRedConfig()))
			{
				importResponseMap.putAll(importNoderedConfig(getImportAllfacilityDTO().getNodeRedConfig()));
			}

		} finally {
			// to refresh cache once all opration perform
			if (!CollectionUtils.isEmpty(getImportAllfacilityDTO().getSystems())
					|| !CollectionUtils.isEmpty(getImportAllfacilityDTO().getImageServerList()) || !CollectionUtils.isEmpty(getImportAllfacilityDTO().getMscParameters())) {
				// This rebuild runs even when a step throws, but only when the file carried
				// systems, image servers or MSC parameters. The group cache is cleared before
				// refreshCache(false), and listeners are notified only after the refresh.
				cacheService.clearSystemGroupCache();
				cacheService.refreshCache(false);
				notifierService.notifySystemGroupConfigurationChanges();
			}
		}
	}

	/**
	 * @param deviceTypes : List of DeviceTypeConfigImportDTO from json file
	 * @param facilityId : current facilityId
	 * @param locale
	 * @return
	 * @throws BaseException
	 */
	private Map<String, ImportResponseDTO> importDeviceTypes(List<DeviceTypeConfigImportDTO> deviceTypes,String facilityId, String locale) throws BaseException {
		// The facility is looked up here and again inside validateDeviceTypeAndErrorTranslations.
		IFacilityConfig facilityConfig=facilityService.getFacilityConfig(facilityId);
		List<DeviceTypeConfigImportDTO> validatedDeviceTypes=new ArrayList<>();
		List<DeviceTypeConfigImportDTO> skippedDeviceTypes=new ArrayList<>();
		// The two lists are outputs. Validation fills validatedDeviceTypes with types that may be
		// added and skippedDeviceTypes with types that already exist.
		Map<String, ImportResponseDTO> importResponseMap=validateDeviceTypeAndErrorTranslations(deviceTypes, facilityId, validatedDeviceTypes, skippedDeviceTypes, locale);
		if(!validatedDeviceTypes.isEmpty()) {
			// New types are added in one batch. Types that failed validation for other reasons are
			// in neither list and are dropped.
			deviceService.addNewDeviceTypesByImport(facilityConfig, validatedDeviceTypes,locale);
		}
		if(!skippedDeviceTypes.isEmpty()) {
			// Only the error translations are added for types that already exist, so re-importing
			// a known type can still bring in new translations.
			deviceTypeErrorTranslationService.addAlreadyExistDeviceTypeErrorTransByImport(facilityId, skippedDeviceTypes, locale);
		}
		return importResponseMap;
	}

	/**
	 * @param deviceTypes : List of DeviceTypeConfigImportDTO from json file
	 * @param facilityId : current facilityId
	 * @param locale
	 * @return
	 * @throws BaseException
	 */
	private Map<String, ImportResponseDTO> validateDeviceTypeAndErrorTranslations(
			List<DeviceTypeConfigImportDTO> deviceTypes, String facilityId,
			List<DeviceTypeConfigImportDTO> validatedDeviceTypes, List<DeviceTypeConfigImportDTO> skippedDeviceTypes,
			String locale) throws BaseException {

		// Device types and their error translations get separate response DTOs. The second is put
		// into the map only if any translation was counted.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO importDeviceTypeResponseDTO = new ImportResponseDTO();
		ImportResponseDTO importErrorTransResponseDTO = new ImportResponseDTO();
		// Both start as OK and are downgraded as failures arrive; PRECONDITION_FAILED outranks
		// CONFLICT.
		importDeviceTypeResponseDTO.setCode(HttpStatus.OK.value());
		importErrorTransResponseDTO.setCode(HttpStatus.OK.value());

		IFacilityConfig facilityConfig=facilityService.getFacilityConfig(facilityId);

		List<String> errorMessages = new ArrayList<>();
		List<String> translationsErrorMessages = new ArrayList<>();

		int totalInvalidErrorCodeCount = 0;
		int totalDuplicateTransCount = 0;
		int totalValidTransCount = 0 ;

		for(DeviceTypeConfigImportDTO deviceType: deviceTypes) {
			
			String name=deviceType.getName();
			String label=deviceType.getLabel();
			
			try {
				// No exception means the type may be added. IllegalArgumentException marks an
				// invalid name or label, and PreconditionViolationException marks a type that
				// already exists.
				deviceService.validateDeviceTypeNameAndLabel(name, label, facilityConfig);
				validatedDeviceTypes.add(deviceType);
			}catch(IllegalArgumentException ex) {
				// The message is read as "messageKey|text"; with limit 2, "x|a|b" splits into "x"
				// and "a|b". The last invalid type's key becomes the DTO's message key, while
				// every text is kept.
				String msg[]= ex.getMessage().split("\\|",2);
				importDeviceTypeResponseDTO.setStatus("errorMessage");
				importDeviceTypeResponseDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importDeviceTypeResponseDTO.setMessageKey(msg[0]);
				errorMessages.add(msg[1]);
			}catch(PreconditionViolationException ex) {
				importDeviceTypeResponseDTO.setStatus("errorMessage");
				// CONFLICT is set only if no earlier type was invalid. Invalid then existing keeps
				// PRECONDITION_FAILED. Existing then invalid also ends at PRECONDITION_FAILED,
				// because the invalid branch always overwrites the code.
				if(importDeviceTypeResponseDTO.getCode() != HttpStatus.PRECONDITION_FAILED.value()) {
					importDeviceTypeResponseDTO.setCode(HttpStatus.CONFLICT.value());
				}
				importDeviceTypeResponseDTO.setMessageKey("deviceTypeAlreadyExists");
				errorMessages.add(ex.getMessage());
				// Existing types are still collected so that their translations can be checked and
				// added.
				skippedDeviceTypes.add(deviceType);
			}
		}

		// Success requires every type to pass. A single message of either kind leaves the error
		// status in place and attaches the full message list.
		if(errorMessages.isEmpty()) {
			importDeviceTypeResponseDTO.setStatus("successMessage");
			importDeviceTypeResponseDTO.setErrorMessages(Collections.emptyList());
			importDeviceTypeResponseDTO.setMessageKey("successMessage");
		}else {
			importDeviceTypeResponseDTO.setErrorMessages(errorMessages);
		}

		importResponseMap.put("deviceTypes", importDeviceTypeResponseDTO);

		// Translations are checked only if some type reached one of the two lists, so a file of
		// only invalid types yields no translation entry.
		if(!ObjectUtils.isEmpty(skippedDeviceTypes) || !ObjectUtils.isEmpty(validatedDeviceTypes)) {

			//Validating error translations from deviceTypes which are not imported because existing deviceTypes like in device types
			for(DeviceTypeConfigImportDTO deviceType: skippedDeviceTypes) {

				// Existing types are validated with isSkippedDevice set to true and new ones with
				// false. handleErrorTransValidation updates the shared translation DTO and returns
				// per-type counters, which are summed here.
				Map<String,Integer> validationErrorTransCount = handleErrorTransValidation(deviceType,facilityConfig, true,importErrorTransResponseDTO,translationsErrorMessages,locale);
				totalInvalidErrorCodeCount = totalInvalidErrorCodeCount + validationErrorTransCount.getOrDefault("InvalidErrorCodeCount",0);
				totalDuplicateTransCount = totalDuplicateTransCount + validationErrorTransCount.getOrDefault("DuplicateTranslationCount",0);
				totalDuplicateTransCount = totalDuplicateTransCount + validationErrorTransCount.getOrDefault("ValidErrorTransCount",0);
			}

			//Validating error translations from deviceTypes which are to be imported like in device types
			for(DeviceTypeConfigImportDTO deviceType: validatedDeviceTypes) {
				Map<String,Integer> validationErrorTransCount = handleErrorTransValidation(deviceType,facilityConfig, false,importErrorTransResponseDTO,translationsErrorMessages,locale);
				totalInvalidErrorCodeCount = totalInvalidErrorCodeCount + validationErrorTransCount.getOrDefault("InvalidErrorCodeCount",0);
				totalDuplicateTransCount = totalDuplicateTransCount + validationErrorTransCount.getOrDefault("DuplicateTranslationCount",0);
				totalDuplicateTransCount = totalDuplicateTransCount + validationErrorTransCount.getOrDefault("ValidErrorTransCount",0);
			}

			// As with device types, any collected message keeps the translation DTO at its error
			// status and attaches every message.
			if(translationsErrorMessages.isEmpty()) {
				importErrorTransResponseDTO.setCode(HttpStatus.OK.value());
				importErrorTransResponseDTO.setStatus("successMessage");
				importErrorTransResponseDTO.setErrorMessages(Collections.emptyList());
				importErrorTransResponseDTO.setMessageKey("successMessage");
			}else {
				importErrorTransResponseDTO.setErrorMessages(translationsErrorMessages);
			}

			// The deviceTypeErrorTranslation entry is reported only when some counter is nonzero,
			// so types that carry no translations add no entry.
			if(totalValidTransCount + totalDuplicateTransCount + totalInvalidErrorCodeCount != 0) {
				importResponseMap.put("deviceTypeErrorTranslation", importErrorTransResponseDTO);
			}
		}
		return importResponseMap;
	}

	/**
	 * @param deviceType
	 * @param facilityConfig
	 * @param isSkippedDevice
	 * @param importErrorTransResponseDTO
	 * @param translationsErrorMessages
	 * @param locale
	 * @return
	 * @throws BaseException
	 */
	private Map<String,Integer> handleErrorTransValidation(DeviceTypeConfigImportDTO deviceType, IFacilityConfig facilityConfig, boolean isSkippedDevice, ImportResponseDTO importErrorTransResponseDTO,List<String> translationsErrorMessages,String locale) throws BaseException {

		// The counts come from the translation service. Invalid codes take precedence: a type with
		// both invalid codes and duplicates contributes only the illegalErrorCode message, and at
		// most one message naming the type is added.
		Map<String,Integer> validationErrorCount = deviceTypeErrorTranslationService.validateDeviceTypeErrorTranslation(deviceType,facilityConfig,isSkippedDevice);
		if(validationErrorCount.getOrDefault("InvalidErrorCodeCount",0) > 0) {
			importErrorTransResponseDTO.setStatus("errorMessage");
			importErrorTransResponseDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			importErrorTransResponseDTO.setMessageKey("illegalErrorCode");
			String message = getLocalizedMessage("someInvalidErrorCode",  "backup-restore", locale, deviceType.getName());
			translationsErrorMessages.add(message);

		}else if(validationErrorCount.getOrDefault("DuplicateTranslationCount",0) >0) {
			importErrorTransResponseDTO.setStatus("errorMessage");
			// Duplicates yield CONFLICT unless an earlier type has already set PRECONDITION_FAILED
			// on the shared DTO.
			if(importErrorTransResponseDTO.getCode() != HttpStatus.PRECONDITION_FAILED.value()) {
				importErrorTransResponseDTO.setCode(HttpStatus.CONFLICT.value());
			}
			importErrorTransResponseDTO.setMessageKey("errorTranslationAlreadyExists");
			String message = getLocalizedMessage("someErrorTranslationAlreadyExists",  "backup-restore", locale, deviceType.getName());
			translationsErrorMessages.add(message);

		}
		return validationErrorCount;
	}

	/**
	 * Parses the file into the shared field. After a failed parse the field still holds the
	 * previous import's DTO, but the PRECONDITION_FAILED result stops importFacilityConfigbyFile
	 * before anything reads it.
	 */
	private ImportResponseDTO jsonToDtoMapper(String facilityJson, Map<String, List<String>> newResponseMap,
			Map<String,ImportResponseDTO> importResponseMap,String locale) {
		ImportResponseDTO responseDto =new ImportResponseDTO();
		try {
			// Jackson's parse and mapping exceptions are IOException subclasses, so both malformed
			// JSON and type mismatches land in this catch.
			setImportAllfacilityDTO(facilityImportObjectMapper.readValue(facilityJson, ImportAllFacilityConfigDTO.class));
		} catch (IOException e) {
			LOG.error("Json mepper Exception : {}",e.getMessage());
			String message="Invalid Json File";
			try {
				// The private getLocalizedMessage catches everything and returns the key, so
				// message ends up either as the localized text or as "INVALID_JSON".
				message = getLocalizedMessage("INVALID_JSON", "system-config", locale);
			} catch (BaseException ex) {
				LOG.debug(ex.getMessage());
			}
			responseDto.setErrorMessages(Arrays.asList(message));
			// HttpStatus.toString gives the code followed by the name, e.g. "412
			// PRECONDITION_FAILED"; statuses take this form throughout the class.
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setMessageKey("InvalidJsonFileMsg");
			importResponseMap.put("JsonFileException", responseDto);
			newResponseMap.put("InvalidJsonFileMsg", Arrays.asList(message));
		}
		return responseDto;
	}
	
	/**
	 * Rejects a file that parses but sets none of the thirteen known sections, such as "{}" or an
	 * object holding only unknown properties, which the mapper ignores. A null DTO is not rejected
	 * here.
	 */
	private ImportResponseDTO assertFileParamNotNull(Map<String, List<String>> newResponseMap,
			Map<String,ImportResponseDTO> importResponseMap,String locale) {
		ImportAllFacilityConfigDTO importfacilityDTO=getImportAllfacilityDTO();
		ImportResponseDTO responseDto =new ImportResponseDTO();
		try {
			if (importfacilityDTO != null
					&& importfacilityDTO.getAllocatedShifts() == null
					&& importfacilityDTO.getControlboxes() == null
					&& importfacilityDTO.getExternalDashboards() == null
					&& importfacilityDTO.getImageServerList() == null
					&& importfacilityDTO.getLdapSettings() == null
					&& importfacilityDTO.getMqttConfig() == null
					&& importfacilityDTO.getMscParameters() == null
					&& importfacilityDTO.getNodeRedConfig() == null
					&& importfacilityDTO.getNotificationSettings() == null
					&& importfacilityDTO.getSoftwareSettingsDto() == null
					&& importfacilityDTO.getSystems() == null
					&& importfacilityDTO.getUserpreferences() == null
					&& importfacilityDTO.getDeviceTypes() == null) {

				// The exception is thrown and caught inside this method only so that the failure
				// handling below can be reused.
				throw new JsonParseException(null, "Using wrong json file.");
			}
		}catch(JsonParseException e){
			String message="Invalid Json File";
			try {
				message = getLocalizedMessage("INVALID_JSON", "system-config", locale);
			} catch (BaseException ex) {
				LOG.debug(ex.getMessage());
			}
			// The response DTO carries the exception's own text, while newResponseMap gets the
			// localized invalid-JSON message.
			responseDto.setErrorMessages(Arrays.asList(e.getMessage()));
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setMessageKey("InvalidJsonFileMsg");
			importResponseMap.put("JsonFileException", responseDto);
			newResponseMap.put("InvalidJsonFileMsg", Arrays.asList(message));
		}
		
		return responseDto;
	}

	/**
	 * isJsonFile reports a bad file only by throwing ParameterValidationException, and that
	 * message becomes the error under the JsonFileException key.
	 */
	private ImportResponseDTO jsonValidate(String facilityJson, Map<String, List<String>> newResponseMap,
			Map<String,ImportResponseDTO> importResponseMap,String locale) {
		ImportResponseDTO responseDto =new ImportResponseDTO();
		try {
			systemConfigUtil.isJsonFile(facilityJson, locale);
		} catch (ParameterValidationException e) {
			responseDto.setErrorMessages(Arrays.asList(e.getMessage()));
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setMessageKey("JsonFileException");
			importResponseMap.put("JsonFileException", responseDto);
			newResponseMap.put("JsonFileException", Arrays.asList(e.getMessage()));
		}
		return responseDto;
	}

	/**
	 * The settings loop has no catch per setting, so the first BaseException stops the remaining
	 * settings, while those already written stay applied. The result is reported under
	 * softwaresettings.
	 */
	private void importSoftwareSettings(ImportAllFacilityConfigDTO importAllfacilityDTO,
			Map<String, ImportResponseDTO> importResponseMap, Map<String, List<String>> newResponseMap, String facilityId) {
		ImportResponseDTO softwareSettingsRes = new ImportResponseDTO();
		List<String> errors = new ArrayList<>();
		try {
			importSoftwareSettings(facilityId, importAllfacilityDTO.getSoftwareSettingsDto().getSoftwareSettings());
		} catch (BaseException e) {
			errors.add(e.getMessage());
			newResponseMap.put("SoftwareSettingsImportError", Arrays.asList(e.getMessage()));
		}
		if (!errors.isEmpty()) {
			softwareSettingsRes.setCode(HttpStatus.PRECONDITION_FAILED.value());
			softwareSettingsRes.setErrorMessages(errors);
			softwareSettingsRes.setMessageKey("errorMessage");
			softwareSettingsRes.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("softwaresettings", softwareSettingsRes);
		} else {
			softwareSettingsRes.setCode(HttpStatus.OK.value());
			softwareSettingsRes.setErrorMessages(Collections.emptyList());
			softwareSettingsRes.setMessageKey("successMessage");
			softwareSettingsRes.setStatus(HttpStatus.OK.toString());
			importResponseMap.put("softwaresettings", softwareSettingsRes);
		}
	}

	/**
	 * Imports media servers with one call per server and counts the codes. All OK gives OK, all
	 * PRECONDITION_FAILED gives PRECONDITION_FAILED, and anything else gives PARTIAL_CONTENT. For
	 * example, three servers with two OK and one MULTI_STATUS count 2 and 0, so the entry is
	 * PARTIAL_CONTENT, and the messages of every outcome are kept, success texts included.
	 */
	private void importMediaServer(ImportAllFacilityConfigDTO importAllfacilityDTO, Map<String, ImportResponseDTO> importResponseMap, String locale) {

		ImportResponseDTO finalResponseDto = new ImportResponseDTO();
		List<String> errorsMsgs = new ArrayList<>();
		int successCode = 0;
		int failureCode = 0;

		for (ImageServerDTO imageServerDto : importAllfacilityDTO.getImageServerList()) {

			// Storage entries from the file are dropped before the server is saved.
			imageServerDto.setStorage(Collections.emptyList());
			ImportResponseDTO responseDto = importImageServers(imageServerDto, locale);

			// A null response counts as neither success nor failure, which pushes the result
			// towards PARTIAL_CONTENT.
			if (responseDto != null) {
				if (responseDto.getCode() == HttpStatus.OK.value()) {
					successCode++;
					errorsMsgs.addAll(responseDto.getErrorMessages());
				} else if (responseDto.getCode() == HttpStatus.PRECONDITION_FAILED.value()) {
					failureCode++;
					errorsMsgs.addAll(responseDto.getErrorMessages());
				} else {
					errorsMsgs.addAll(responseDto.getErrorMessages());
				}
			}

		}

		if (successCode == importAllfacilityDTO.getImageServerList().size()) {
			finalResponseDto.setCode(HttpStatus.OK.value());
			finalResponseDto.setMessageKey("successMessage");
			finalResponseDto.setErrorMessages(errorsMsgs);
			importResponseMap.put("mediaservers", finalResponseDto);
		} else if (failureCode == importAllfacilityDTO.getImageServerList().size()) {

			finalResponseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			finalResponseDto.setErrorMessages(errorsMsgs);
			finalResponseDto.setMessageKey("errorMessage");
			finalResponseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("mediaservers", finalResponseDto);
		} else {
			finalResponseDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			finalResponseDto.setErrorMessages(errorsMsgs);
			finalResponseDto.setMessageKey("partialSuccessMessage");
			finalResponseDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			importResponseMap.put("mediaservers", finalResponseDto);
		}
	}


	/**
	 * Imports all media servers of the file with a single call.
	 * 
	 * @param importAllfacilityDTO
	 * @param importResponseMap
	 * @param locale
	 */
	private void importMediaServers(ImportAllFacilityConfigDTO importAllfacilityDTO, Map<String, ImportResponseDTO> importResponseMap, String locale) {

		// Batch variant: every server is sent in one saveImportedImageServers call, and the code
		// that comes back is mapped straight to the mediaservers entry.
		ImportResponseDTO finalResponseDto = new ImportResponseDTO();
		List<String> errorsMsgs = new ArrayList<>();
		List<ImageServerDTO> imageServers = new ArrayList<>();
		for (ImageServerDTO imageServerDto : importAllfacilityDTO.getImageServerList()) {
			// The storage entries and the id from the file are cleared before sending.
			imageServerDto.setStorage(Collections.emptyList());
			imageServerDto.setId(null);
			imageServers.add(imageServerDto);
		}
		ImportResponseDTO responseDto = importAllImageServers(imageServers, locale);
		// On OK, importAllImageServers has already replaced the service's messages with one
		// localized success text.
		errorsMsgs.addAll(responseDto.getErrorMessages());
		if (HttpStatus.OK.value() == responseDto.getCode()) {
			
			finalResponseDto.setCode(HttpStatus.OK.value());
			finalResponseDto.setMessageKey("successMessage");
			finalResponseDto.setErrorMessages(errorsMsgs);
			importResponseMap.put("mediaservers", finalResponseDto);
		} else if (HttpStatus.PRECONDITION_FAILED.value() == responseDto.getCode()) {
		
			finalResponseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			finalResponseDto.setErrorMessages(errorsMsgs);
			finalResponseDto.setMessageKey("errorMessage");
			finalResponseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("mediaservers", finalResponseDto);
		} else if (HttpStatus.CONFLICT.value() == responseDto.getCode()) {
	
			finalResponseDto.setCode(HttpStatus.CONFLICT.value());
			finalResponseDto.setErrorMessages(errorsMsgs);
			finalResponseDto.setMessageKey("errorMessage");
			finalResponseDto.setStatus(HttpStatus.CONFLICT.toString());
			importResponseMap.put("mediaservers", finalResponseDto);
		} else {
			
			// Any other code, e.g. MULTI_STATUS, is reported as PARTIAL_CONTENT.
			finalResponseDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			finalResponseDto.setErrorMessages(errorsMsgs);
			finalResponseDto.setMessageKey("partialSuccessMessage");
			finalResponseDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			importResponseMap.put("mediaservers", finalResponseDto);
		}
	}

	/**
	 * Maps the system names and device numbers of each media server to the ids of the matching configured systems and devices.
	 * 
	 * @param importAllfacilityDTO
	 * @param locale
	 */
	private void mofifyMediaServer(ImportAllFacilityConfigDTO importAllfacilityDTO, String locale) {

		// In the file, each server's systems map goes from a system name to a set of device
		// numbers held as strings; this method rewrites it to map system ids to device ids. For
		// example, {"Line1": {"3"}}, where Line1 now has id "12" and device 3 has id "45", becomes
		// {"12": {"45"}}.
		List<String> msErrors = new ArrayList<>();
		List<String> systemsName = new ArrayList<>();
		Set<String> systemIds = new HashSet<>();
		for (ImageServerDTO imageserver : importAllfacilityDTO.getImageServerList()) {
			Map<String, Set<String>> tempMap = new HashMap<>();
			// getSystems() must not be null; an empty map is left alone.
			if (!imageserver.getSystems().isEmpty()) {
				for (Map.Entry<String, Set<String>> systemsMap : imageserver.getSystems().entrySet()) {
					Optional<SystemConfigUIDTO> systemconfigDto= systemConfigService.getSystemByName(systemsMap.getKey(), locale);
					Set<String> devices = systemsMap.getValue();
					// A name with no matching system keeps its entry unchanged, and its error text
					// goes only to the local msErrors list.
					if(systemconfigDto.isPresent())
					{
						SystemConfigUIDTO systemconfig=systemconfigDto.get();
					// A system that is found but has no assigned devices gets no id entry and its
					// name is not collected, so its name key also survives.
					if (systemconfig != null && !systemconfig.getAssignedDevices().isEmpty()) {
						Set<DeviceUIDTO> deviceDtolist = systemconfig.getAssignedDevices();
						Set<String> tempDevices = new HashSet<>();
						if (deviceDtolist != null) {
							for (DeviceUIDTO devicedto : deviceDtolist) {
								// Only device numbers listed for this system are mapped; numbers
								// without a matching assigned device are left out of the id set.
								if (devices != null && devices.contains(Integer.toString(devicedto.getDeviceNumber()))) {
									tempDevices.add(devicedto.getDeviceId());
									// The number is removed from the file's set unless it equals
									// the device id, so an id that reads the same as the number
									// stays in place.
									if (!Integer.toString(devicedto.getDeviceNumber())
											.equalsIgnoreCase(devicedto.getDeviceId())) {
										devices.remove(Integer.toString(devicedto.getDeviceNumber()));
									}
								}
							}
						}
						// Id entries are gathered in tempMap and merged after the loop, so that
						// getSystems() is not changed while its entries are being iterated.
						tempMap.put(systemconfig.getSystemId(), tempDevices);
						systemsName.add(systemconfig.getSystemName());
						systemIds.add(systemconfig.getSystemId());
					}
					} else {
						msErrors.add("System is not found for media Server of name " + imageserver.getName());
					}

				}
			}
			// After the merge, the map holds both the name keys and the id keys until the second
			// pass removes the names.
			imageserver.getSystems().putAll(tempMap);
		}
		for (ImageServerDTO imageServer : importAllfacilityDTO.getImageServerList()) {

			for (String sysName : systemsName) {
				// Name keys of resolved systems are removed unless a name is also some resolved
				// system's id. After the merge {"Line1": {"3"}, "12": {"45"}} loses "Line1", but a
				// system literally named "12" would be kept. The lists cover all servers, so a
				// name resolved for one server is removed from every server.
				if (imageServer.getSystems().containsKey(sysName) && !systemIds.contains(sysName)) {
					imageServer.getSystems().remove(sysName);
				}
			}
		}

	}

	/**
	 * @param noderedConfig
	 * @return
	 */
	private Map<String,ImportResponseDTO> importNoderedConfig(String noderedConfig) 
	{
		// Stores the Node-RED configuration and reports the outcome under nodeRedLabel.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO responseDto = new ImportResponseDTO();
		String noderedUrl="";
		try 
		{
			// An IOException leaves noderedUrl empty and sets the entry to BAD_REQUEST; a
			// non-empty returned URL makes the entry OK.
			noderedUrl = noderedService.saveUrl(noderedConfig);
		} 
		catch (IOException e)
		{
			responseDto.setCode(HttpStatus.BAD_REQUEST.value());
			responseDto.setErrorMessages(Arrays.asList(e.getMessage()));
			responseDto.setMessageKey("errorMessage");
			responseDto.setStatus(HttpStatus.BAD_REQUEST.toString());

		}
		if(!noderedUrl.isEmpty())
		{
			responseDto.setCode(HttpStatus.OK.value());
			responseDto.setErrorMessages(Collections.emptyList());
			responseDto.setStatus(HttpStatus.OK.toString());
			responseDto.setMessageKey("successMessage");
		}
		importResponseMap.put("nodeRedLabel",responseDto);
		return importResponseMap;
	}

	/**
	 * 
	 * @param mqttConfig
	 * @param locale
	 * @return
	 */
	private Map<String,ImportResponseDTO> importMqttConfig(String mqttConfig, String locale) {
		
		// The MQTT section is a JSON array held as a string. It is parsed into generic objects,
		// and each object is re-serialized and posted on its own to the getDacqUrl base plus
		// "/fa/api/v1/mqtt-feed/add", so one rejected feed does not stop the rest.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO responseDto = new ImportResponseDTO();
		List<String> responses = new ArrayList<>();
		List<Object> objects = null;
		List<String> objectAsStrings = new ArrayList<>();
		
		try {
			// JsonMappingException is a subclass of JsonProcessingException, so it has to be
			// caught first. Both return PRECONDITION_FAILED at once, before anything is posted.
			objects = facilityImportObjectMapper.readValue(mqttConfig, new TypeReference<List<Object>>() {});
		} catch (JsonMappingException mappingException) {
			responses.add(mappingException.getMessage());
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setErrorMessages(responses);
			importResponseMap.put("mqttLabel", responseDto);
			return importResponseMap;
		} catch (JsonProcessingException processingException) {
			responses.add(processingException.getMessage());
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setErrorMessages(responses);
			importResponseMap.put("mqttLabel", responseDto);
			return importResponseMap;
		}
		
		if(objects != null)
		{
			objectAsStrings = objects.stream()
								 .map(mqttObject -> {
									 try {
										return facilityImportObjectMapper.writeValueAsString(mqttObject);
									} catch (JsonProcessingException jsonException) {
										// A feed that cannot be re-serialized becomes "", which is
										// counted below as a failure with "Invalid String".
										return "";
									}
								 }).collect(Collectors.toList());
		}
		
		// Failed payloads are counted, as each failure may add more than one message.
		int failed = 0;
		for(String payload: objectAsStrings) {
			if(!payload.isEmpty()) {	                 		                
				try {  
				URI uri = UriComponentsBuilder
						.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/add")
						.build()
						.toUri();
				// The response body is ignored; only a RestClientException marks the feed as
				// failed.
				rest.postForObject(uri, payload, String.class);
				}catch(RestClientException e) {
					failed++;
					// The response DTO fields and the first message are set only when error
					// logging is enabled; the localized message below is added either way.
					if (LOG.isErrorEnabled()) {			
						LOG.error("Exception while configuring MQTT feeds. Error: {}", e.getMessage());
						responses.add("Exception while configuring MQTT feeds. Error: {}"+e.getMessage());
						responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
						responseDto.setErrorMessages(Arrays.asList("Exception while configuring MQTT feeds. Error: {}"+e.getMessage()));
						responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						LOG.trace(e.getMessage(), e);
					}
					String res = "";
					try {
						res = localizedMessagesService.getLocalizedMessage("mqttError", "mqtt", locale)+":"+e.getLocalizedMessage();
						responses.add(res);
					} catch (BaseException e1) {
						responses.add(e1.getMessage());
					}					
				}				
			}else {
				failed++;
				responses.add("Invalid String");
			}
		}		

		
		// An empty array gives no messages and OK. Four feeds with one failure give failed = 1 of
		// 4, so PARTIAL_CONTENT; four failures give PRECONDITION_FAILED.
		if(responses.isEmpty()) {
			responseDto.setCode(HttpStatus.OK.value());
			responseDto.setErrorMessages(responses);
			responseDto.setStatus(HttpStatus.OK.toString());
			responseDto.setMessageKey("successMessage");
			importResponseMap.put("mqttLabel", responseDto);
			return importResponseMap;
		}else if(failed == objectAsStrings.size()) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(responses);
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("mqttLabel", responseDto);
			return importResponseMap;			
		}else {
			responseDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			responseDto.setErrorMessages(responses);
			responseDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			responseDto.setMessageKey("partialSuccessMessage");
			importResponseMap.put("mqttLabel", responseDto);
			return importResponseMap;
		}
	}

	/**
	 * 
	 * @param controlboxes
	 * @param locale
	 * @return
	 */
	private Map<String,ImportResponseDTO> importAllControlBoxes(List<ControlBoxDTO> controlboxes, String locale)
	{
		// Adds every control box in the file as new and sets the controlbox entry. Stored boxes
		// are read and converted only to compare counts when the status is chosen.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO responseDto = new ImportResponseDTO();
		List<String> responses = new ArrayList<>();
		List<IControlBoxConfig> controlBoxes = controlBoxRepo.getAll();
		List<ControlBoxDTO> importControlBoxes = new ArrayList<>();
		for (IControlBoxConfig controlbox : controlBoxes) {
			importControlBoxes.add(controlBoxConverter.convert(controlbox, locale));
		}

		for (ControlBoxDTO controlBox : controlboxes) {
			String localizedMessage = "";

			try {
				// The id from the file is cleared, and a null returned id counts as a failure
				// carrying the box name.
				controlBox.setId(null);
				Short id = controlBoxService.addNewControlBox(controlBox, locale);
				if (id != null) {
					localizedMessage = localizedMessagesService.getLocalizedMessage("controlBoxAddSuccess",
							"control-box", locale);
					responseDto.setCode(HttpStatus.OK.value());
					responseDto.setStatus(HttpStatus.OK.toString());
					responseDto.setErrorMessages(Collections.emptyList());

				} else {
					responses.add("Failed Adding Control Box :" + controlBox.getName());
				}
			} catch (ValidationException vEx) {

				try {
					// A ValidationException carries a message key and arguments, which are
					// localized under control-box. A failed lookup adds its own message, so one
					// box can add two messages.
					localizedMessage = localizedMessagesService.getLocalizedMessage(vEx.getMessage(), "control-box",
							locale, vEx.getMessageArgs());
				} catch (BaseException e) {
					responses.add(e.getMessage());
				}
				// Only this branch puts the DTO into the map before the status checks. The
				// PARTIAL_CONTENT and CONFLICT branches below require that key, so they are
				// reached only when at least one box failed validation.
				importResponseMap.put("controlbox", responseDto);
				LOG.error("Invalid input for Add Control Box {} ", localizedMessage);
				responses.add("Invalid input for Add Control Box {}" + localizedMessage);
			} catch (Exception ex) {
				LOG.error(" Error in adding a control box {} ", ex.getMessage());
				responses.add("Error in adding a control box {} " + ex.getMessage());
			}
		}

		// Messages are counted against the boxes in the file. With three boxes in the file, five
		// already stored and one validation failure, there is one message, fewer than three, and
		// the key is present, so the entry is PARTIAL_CONTENT.
		if (!responses.isEmpty() && !importControlBoxes.isEmpty()
				&& responses.size() < controlboxes.size() && importResponseMap.containsKey("controlbox")) {
			responseDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			responseDto.setErrorMessages(responses);
			responseDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			responseDto.setMessageKey("partialSuccessMessage");
			importResponseMap.put("controlbox", responseDto);
			return importResponseMap;
		} else if (!responses.isEmpty() && !importControlBoxes.isEmpty() && responses.size() == importControlBoxes.size()
				&& importResponseMap.containsKey("controlbox")) {
			// This branch compares against the number of boxes stored before the import. Two boxes
			// in the file, two stored and both rejected by validation give two messages, not fewer
			// than two but equal to the two stored, so the entry is CONFLICT.
			responseDto.setCode(HttpStatus.CONFLICT.value());
			responseDto.setStatus(HttpStatus.CONFLICT.toString());
			responseDto.setErrorMessages(responses);
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("controlbox", responseDto);
			return importResponseMap;
		} else if (responses.size() == controlboxes.size()) {
			// Also reached when the failures were not validation errors: three boxes failing with
			// other exceptions give three messages and PRECONDITION_FAILED.
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setErrorMessages(responses);
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("controlbox", responseDto);
			return importResponseMap;
		} else {
			// The remaining cases, including no failures at all, report OK.
			responseDto.setCode(HttpStatus.OK.value());
			responseDto.setStatus(HttpStatus.OK.toString());
			responseDto.setErrorMessages(Collections.emptyList());
			responseDto.setMessageKey("successMessage");
			importResponseMap.put("controlbox", responseDto);
			return importResponseMap;
		}

	}

	/**
	 * 
	 * @param list
	 * @param facilityId
	 * @param authorization
	 * @param locale
	 * @return
	 */
	private Map<String,ImportResponseDTO> importMscParameters(List<ParametersExportDTO> list, String facilityId, String authorization, String locale) {

		// Applies MSC parameters in three passes. First each entry's system name is resolved to
		// the new system id. Then every device of each system is re-saved, with controllers taking
		// the IP address from the file. After a pause, the application parameter string is pushed.
		// errorResponses accumulates over all passes and is compared with the entry count to
		// choose the status.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO responseDto = new ImportResponseDTO();
		List<String> errorResponses = new ArrayList<>();

		for (ParametersExportDTO parameter : list) {
			
			if(parameter.getSystemId() !=null){
				// In the file, systemId holds a system name. A found system replaces it with the
				// id; an unknown one keeps the name and is still processed by the later passes.
				Optional<SystemConfigUIDTO> systemConfig = systemConfigService.getSystemByName(parameter.getSystemId(), locale);
				if(systemConfig.isPresent()){
					parameter.setSystemId(systemConfig.get().getSystemId());
				}else{
					errorResponses.add("System Not found for System Name : " + parameter.getSystemId());
				}
			}
		}
		
		// Two entries that both name unknown systems give two errors and end here; if only one is
		// unknown, the other proceeds.
		if (!errorResponses.isEmpty() && errorResponses.size() == list.size()) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(errorResponses);
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("mscparameters", responseDto);
			return importResponseMap;
		}
		
		for (ParametersExportDTO parameters : list) {
			Set<DeviceDTO> devices = new HashSet<>();
			try {
				// If the device lookup fails, devices stays the empty set and no device is updated
				// for this entry.
				devices = deviceService.getDevices(facilityId, parameters.getSystemId(), locale);
			} catch (BaseException e1) {
				LOG.error("Unable to get devices Due to Exception : {}",e1.getMessage());
				errorResponses.add(e1.getMessage());
			}
			Iterator<DeviceDTO> mscdevices = devices.iterator();
			DeviceDTO deviceDTO = null;
			while (mscdevices.hasNext()) {
				deviceDTO = mscdevices.next();

				// Only devices built from the "Controller" template get the IP address, but every
				// device is updated either way.
				if ("Controller".equals(deviceDTO.getTemplateName())) {
					deviceDTO.setIpAddress(parameters.getIpAddress());

				}

				try {
					deviceService.updateDevice(facilityId, parameters.getSystemId(), deviceDTO,
							deviceDTO.getDeviceId(), authorization, locale);
				} catch (BaseException e) {
					errorResponses.add(e.getMessage());
				}
			}
		
		}

		// This test is equality, not greater-or-equal, so three device errors for two entries, for
		// example, continue to the parameter pass.
		if (!errorResponses.isEmpty() && errorResponses.size() == list.size()) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(errorResponses);
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("mscparameters", responseDto);
			return importResponseMap;
		}
		
		try {
			// A fixed pause of 2000 ms separates the device updates from the parameter push.
			// Because the entry method is synchronized, any other import waits as well.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			LOG.error("Exception in ImportAllFacilityConfigService Thread sleep",e1);
		}
		
		for (ParametersExportDTO parameters : list) {
			String appParams = "";
			// getParameters() must not be null. An empty string adds an error for that system
			// instead of making a call.
			if (!parameters.getParameters().isEmpty()) {
				appParams = parameters.getParameters();
					try {
						if (!StringUtils.isEmpty(appParams)) {
							try {
								mscService.updateApplicationParameters(facilityId, parameters.getSystemId(), appParams, authorization, locale);
							} catch (BaseException e) {
								errorResponses.add(e.getMessage());
							}
						}
					} catch (ServiceInputValidationException se) {
						
						LOG.error(se.getMessage());
						LOG.trace(se.getMessage(), se);
						errorResponses.add(se.getMessage());
					}
				

			} else {
				errorResponses.add("Parameters empty for system id : " + parameters.getSystemId());
			}
		}

		// More errors than entries count as a failure of all of them.
		if (!errorResponses.isEmpty() && errorResponses.size() >= list.size()) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(errorResponses);
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseDto.setMessageKey("errorMessage");
			importResponseMap.put("mscparameters", responseDto);
			return importResponseMap;
		}else if(!errorResponses.isEmpty() && errorResponses.size() < list.size()) {
			// Fewer errors than entries give PARTIAL_CONTENT, e.g. one error for three entries; no
			// errors give OK.
			responseDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			responseDto.setErrorMessages(errorResponses);
			responseDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			responseDto.setMessageKey("partialSuccessMessage");
			importResponseMap.put("mscparameters", responseDto);
			return importResponseMap;
		} else{
			responseDto.setCode(HttpStatus.OK.value());
			responseDto.setErrorMessages(errorResponses);
			responseDto.setStatus(HttpStatus.OK.toString());
			responseDto.setMessageKey("successMessage");
			importResponseMap.put("mscparameters", responseDto);
			return importResponseMap;
		}

	}

	/**
	 * import systems only
	 * 
	 * @param importAllfacilityDTO
	 * @param locale
	 * @return
	 */
	private Map<String, ImportResponseDTO> importSystems(ImportAllFacilityConfigDTO importAllfacilityDTO,
			String systemName, String systemLabel, String facilityId, String authorization, String locale) {
		// Imports the systems in the file. The whole batch is first checked against the
		// active/passive rule and the license. validateSystems then narrows the list and collects
		// duplicate names. Each remaining system is created without groups and its sections are
		// imported, and the groups gathered along the way are created in one call at the end.
		List<SystemConfigImportDTO> systems = importAllfacilityDTO.getSystems();
		// The same section names as the configurationKeys field, built locally.
		String[] keys = { "systemsettings", "evaluationconditions", "statistics", "userdefinedfield", "device",
				"devicegroup" };
		Set<String> configurationKeys = new HashSet<>(Arrays.asList(keys));
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO responseDto = new ImportResponseDTO();
		ImportSystemsDTO importSystems = new ImportSystemsDTO();
		importSystems.setSystems(systems);
		try {
			// A failing batch check stops the import with PRECONDITION_FAILED before any system is
			// created.
			validateTotalAllowedSystem(importSystems, locale);
		} catch (BaseException e1) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(Arrays.asList(e1.getMessage()));
			responseDto.setMessageKey("errorMessage");
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("systems", responseDto);
			return importResponseMap;
		}
		List<String> systemsSkipped = new ArrayList<>();
		importResponseMap
				.putAll(validateSystems(importSystems, systemName, systemLabel, facilityId, configurationKeys, systemsSkipped,locale));
		// validateSystems puts a systems entry on every path, so this branch turns on whether
		// importSystems has no system left. All of them being duplicates or invalid is reported as
		// CONFLICT.
		if (importResponseMap.containsKey("systems")
				&& importSystems.getSystems().isEmpty()) {
			ImportResponseDTO importResponse = importResponseMap.get("systems");
			importResponse.setCode(HttpStatus.CONFLICT.value());
			importResponse.setMessageKey("errorMessage");
			importResponse.setStatus(HttpStatus.CONFLICT.toString());
			importResponseMap.put("systems", importResponse);
			return importResponseMap;
		}
		List<String> responses = new ArrayList<>();
		String message = "";
		if (!systemsSkipped.isEmpty()) {
			try {
				// The skipped entries, e.g. "System A,System B", are joined into the
				// already-exists message.
				message = getLocalizedMessage("SYSTEM_NAME_ALREADY_EXISTS_ERROR", "system-config", locale,
						String.join(",", systemsSkipped));
			} catch (BaseException e) {
				LOG.error(e.getMessage());
				responses.add("SYSTEM_NAME_ALREADY_EXISTS_ERROR " + String.join(",", systemsSkipped));
			}
			responses.add(message);
		}

		List<String> systemsSkips = new ArrayList<>();
		Map<String, List<SystemGroupDTO>> detailGroupInfo = new HashMap<>();

		if (importSystems.getSystems() != null && !importSystems.getSystems().isEmpty()) {
			for (SystemConfigImportDTO systemConfig : importSystems.getSystems()) {
				// populateSystemGroupDetails merges this system's group membership into
				// detailGroupInfo. Groups are then cleared on the DTO so that createSystem stores
				// the system without them.
				SystemConfigDTO systemConfigDTO = getSystemConvertor().convertSystem(systemConfig);
				detailGroupInfo = systemConfigService.populateSystemGroupDetails(systemConfig, detailGroupInfo);
				systemConfigDTO.setSystemGroups(new ArrayList<>());
				// createSystem sits outside the try; only failures of importSystem are recorded,
				// as the message followed by the system name.
				ISystemConfig systemConfiguration = configService.createSystem(systemConfigDTO, false);
				try {
					systemConfigImportService.importSystem(systemConfigDTO, systemConfiguration, configurationKeys,
							authorization, false);
				} catch (BaseException e) {
					systemsSkips.add(e.getMessage()+ systemConfig.getSystemName());
				}
			
			}
			LOG.info("*************Imported {} systems**************", importSystems.getSystems().size());
			// The system cache is refreshed after all systems are created and before the groups
			// are.
			systemConfigCache.refreshCache(false);
			if (!detailGroupInfo.isEmpty()) {
				try {
					systemConfigService.createSystemGroup(detailGroupInfo);
				} catch (BaseException e) {
					systemsSkips.add(e.getMessage());
				}
			}
			// `systems` is the file's original list, while importSystems holds the narrowed one.
			// If every remaining system fails to import, the entry is CONFLICT. Five in the file,
			// one duplicate skipped and four imported without error gives 5 > 4, so
			// PARTIAL_CONTENT with the duplicate message. Five imported cleanly give OK.
			if (!systemsSkips.isEmpty() && !importSystems.getSystems().isEmpty()
					&& systemsSkips.size() == importSystems.getSystems().size() && importResponseMap.containsKey("systems")) {
				ImportResponseDTO importResDto = importResponseMap.get("systems");
				importResDto.setMessageKey("errorMessage");
				importResDto.setCode(HttpStatus.CONFLICT.value());
				importResDto.setStatus(HttpStatus.CONFLICT.toString());
				importResDto.setErrorMessages(systemsSkips);
				importResponseMap.put("systems", importResDto);
				return importResponseMap;
			} else if (!systems.isEmpty() && !importSystems.getSystems().isEmpty()) {
				// Systems that failed to import make the result partial and are reported with the
				// skipped ones.
				responses.addAll(systemsSkips);
				if ((systems.size() > importSystems.getSystems().size() || !systemsSkips.isEmpty()) && importResponseMap.containsKey("systems")) {
					ImportResponseDTO importResDto = importResponseMap.get("systems");
					importResDto.setMessageKey("partialSuccessMessage");
					importResDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
					importResDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
					importResDto.setErrorMessages(responses);
					importResponseMap.put("systems", importResDto);
					return importResponseMap;
				} else if (systems.size() == importSystems.getSystems().size() && importResponseMap.containsKey("systems")) {
					ImportResponseDTO importResDto = importResponseMap.get("systems");
					importResDto.setCode(HttpStatus.OK.value());
					importResDto.setStatus(HttpStatus.OK.toString());
					importResDto.setErrorMessages(Collections.emptyList());
					importResDto.setMessageKey("successMessage");
					importResponseMap.put("systems", importResDto);
					return importResponseMap;
				}
			}
		}

		return importResponseMap;
	}

	/**
	 * import systems and create groups
	 * 
	 * @param importAllfacilityDTO
	 * @param systemName
	 * @param systemLabel
	 * @param facilityId
	 * @param authorization
	 * @param locale
	 * @return
	 */
	private Map<String, ImportResponseDTO> importSystemsAndGroups(ImportAllFacilityConfigDTO importAllfacilityDTO, String systemName, String systemLabel,
            String facilityId, String authorization, String locale) {
		
		// Variant of importSystems split into helpers; it also refreshes the system group cache
		// after creating groups. validateAllowedSystems and validateAllSystems signal failure
		// through the code, not by throwing.
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		List<String> systemsSkipped = new ArrayList<>();
		List<String> responses = new ArrayList<>();
		ImportSystemsDTO importSystems = new ImportSystemsDTO();
		ImportResponseDTO responseDto = null;
		importSystems.setSystems(importAllfacilityDTO.getSystems());
		responseDto = validateAllowedSystems(importSystems, locale);
		if(responseDto.getCode() == HttpStatus.PRECONDITION_FAILED.value()) {
			importResponseMap.put("systems", responseDto);
			return importResponseMap;
		}
		responseDto = validateAllSystems(importResponseMap, importSystems, systemName, systemLabel,
				facilityId, systemsSkipped, locale);
		if(responseDto.getCode() == HttpStatus.CONFLICT.value()) {
			importResponseMap.put("systems", responseDto);
			return importResponseMap;
		}
		if (!systemsSkipped.isEmpty()) {
			// The skipped names are turned into one message before the import begins.
			getExistsSystemNameErrorMsg(systemsSkipped, responses, locale);
		}
		List<String> systemsSkips = new ArrayList<>();
		Map<String, List<SystemGroupDTO>> detailGroupInfo = new HashMap<>();
		if (importSystems.getSystems() != null && !importSystems.getSystems().isEmpty()) {
			executeImportSystems(importSystems, detailGroupInfo, authorization, systemsSkips);
			LOG.info("*************Imported {} systems**************", importSystems.getSystems().size());
			systemConfigCache.refreshCache(false);
			executeImportSystemGroups(detailGroupInfo, systemsSkips);
			cacheService.refreshCache(false);
			// getTheResponseMsg chooses the status by comparing the file's list with the narrowed
			// one.
			return getTheResponseMsg(importResponseMap, importAllfacilityDTO.getSystems(), importSystems, responses,
					systemsSkips);
		}
		return importResponseMap;
	}

	/**
	 * All remaining systems failing gives CONFLICT. Fewer remaining systems than in the file gives
	 * PARTIAL_CONTENT with the skipped-name messages, and equal counts give OK. Without a systems
	 * entry, the map is returned unchanged.
	 */
	private Map<String, ImportResponseDTO> getTheResponseMsg(Map<String, ImportResponseDTO> importResponseMap,
			List<SystemConfigImportDTO> systems, ImportSystemsDTO importSystems, List<String> responses,
			List<String> systemsSkips) {
		if (!systemsSkips.isEmpty() && !importSystems.getSystems().isEmpty()
				&& systemsSkips.size() == importSystems.getSystems().size()
				&& importResponseMap.containsKey("systems")) {
			ImportResponseDTO importResDto = importResponseMap.get("systems");
			importResDto.setMessageKey("errorMessage");
			importResDto.setCode(HttpStatus.CONFLICT.value());
			importResDto.setStatus(HttpStatus.CONFLICT.toString());
			importResDto.setErrorMessages(systemsSkips);
			importResponseMap.put("systems", importResDto);
			return importResponseMap;
		} else if (!systems.isEmpty() && !importSystems.getSystems().isEmpty()) {
			if (systems.size() > importSystems.getSystems().size() && importResponseMap.containsKey("systems")) {
				ImportResponseDTO importResDto = importResponseMap.get("systems");
				importResDto.setMessageKey("partialSuccessMessage");
				importResDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
				importResDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
				importResDto.setErrorMessages(responses);
				importResponseMap.put("systems", importResDto);
				return importResponseMap;
			} else if (systems.size() == importSystems.getSystems().size() && importResponseMap.containsKey("systems")) {
				ImportResponseDTO importResDto = importResponseMap.get("systems");
				importResDto.setCode(HttpStatus.OK.value());
				importResDto.setStatus(HttpStatus.OK.toString());
				importResDto.setErrorMessages(Collections.emptyList());
				importResDto.setMessageKey("successMessage");
				importResponseMap.put("systems", importResDto);
				return importResponseMap;
			}
		}
		return importResponseMap;
	}

	private void executeImportSystemGroups(Map<String, List<SystemGroupDTO>> detailGroupInfo,
			List<String> systemsSkips) {
		// A failure to create groups is recorded as one more message in systemsSkips.
		if (!detailGroupInfo.isEmpty()) {
			try {
				systemConfigService.createSystemGroup(detailGroupInfo);
			} catch (BaseException e) {
				systemsSkips.add(e.getMessage());
			}
		}
	}

	/**
	 * The same creation loop as in importSystems, but using the configurationKeys field. Failures
	 * of importSystem are printed and not added to systemsSkips, so on this path only group
	 * creation adds to it.
	 */
	private void executeImportSystems(ImportSystemsDTO importSystems, Map<String, List<SystemGroupDTO>> detailGroupInfo,
			String authorization, List<String> systemsSkips) {
		for (SystemConfigImportDTO systemConfig : importSystems.getSystems()) {
			SystemConfigDTO systemConfigDTO = getSystemConvertor().convertSystem(systemConfig);
			systemConfigService.populateSystemGroupDetails(systemConfig, detailGroupInfo);
			systemConfigDTO.setSystemGroups(new ArrayList<>());
			ISystemConfig systemConfiguration = configService.createSystem(systemConfigDTO, false);
			try {
				systemConfigImportService.importSystem(systemConfigDTO, systemConfiguration, configurationKeys,
						authorization, false);
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The private getLocalizedMessage returns the key instead of throwing, so in practice exactly
	 * one message, localized text or key, is added.
	 */
	private void getExistsSystemNameErrorMsg(List<String> systemsSkipped, List<String> responses, String locale) {
		String message;
		message = null;
		try {
			message = getLocalizedMessage("SYSTEM_NAME_ALREADY_EXISTS_ERROR", "system-config", locale,
					String.join(",", systemsSkipped));
		} catch (BaseException e) {
			LOG.error(e.getMessage());
			responses.add("SYSTEM_NAME_ALREADY_EXISTS_ERROR " + String.join(",", systemsSkipped));
		}
		responses.add(message);
	}


	/**
	 * Returns a fresh DTO with no code unless every system was filtered out. In that case the
	 * map's systems DTO is set to CONFLICT and returned, which is the code importSystemsAndGroups
	 * checks for.
	 */
	private ImportResponseDTO validateAllSystems(Map<String, ImportResponseDTO> importResponseMap, ImportSystemsDTO importSystems,
			String systemName, String systemLabel, String facilityId, List<String> systemsSkipped, String locale) {
		
		ImportResponseDTO importResponse = new ImportResponseDTO();
		importResponseMap.putAll(validateSystems(importSystems, systemName, systemLabel, facilityId, getConfigurationKeys(), systemsSkipped, locale));
		if(importResponseMap.containsKey("systems") && importSystems.getSystems().isEmpty()) {
			importResponse= importResponseMap.get("systems");
			importResponse.setCode(HttpStatus.CONFLICT.value());
			importResponse.setMessageKey("errorMessage");
			importResponse.setStatus(HttpStatus.CONFLICT.toString());
		}
		return importResponse;
	}


	/**
	 * Returns PRECONDITION_FAILED with the license or active/passive message when
	 * validateTotalAllowedSystem throws, and otherwise a DTO with no code.
	 */
	private ImportResponseDTO validateAllowedSystems(ImportSystemsDTO importSystems, String locale) {
		
		ImportResponseDTO responseDto = new ImportResponseDTO();
		try {
			validateTotalAllowedSystem(importSystems, locale);
		} catch (BaseException e1) {
			responseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			responseDto.setErrorMessages(Arrays.asList(e1.getMessage()));			
			responseDto.setMessageKey("errorMessage");
			responseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
		}
		return responseDto;
	}


	/**
	 * Checks each system in the batch and keeps only those that may be imported. A failed check
	 * adds its message and moves on, a duplicate name goes to systemsSkipped, and a license
	 * failure ends the method at once. The systems kept replace the list on importSystems, and the
	 * callers read it back from there.
	 */
	private Map<String, ImportResponseDTO> validateSystems(ImportSystemsDTO importSystems, String systemName,
			String systemLabel, String facilityId, Set<String> configurationKeys, List<String> systemsSkipped,
			String locale) {
		
		Map<String, ImportResponseDTO> importResponse = new HashMap<>();
		ImportResponseDTO importResponseDto = new ImportResponseDTO();
		List<String> responses = new ArrayList<>();
		List<SystemConfigImportDTO> systems = new ArrayList<>();
		if (importSystems.getSystems() != null) {
			for (SystemConfigImportDTO systemConfig : importSystems.getSystems()) {
				// A system without a facility id is attached to the target facility.
				if (StringUtils.isEmpty(systemConfig.getFacilityId())) {
					systemConfig.setFacilityId(facilityId);
				}
				// An override name or label, when one is given, is validated and then applied to
				// this system.
				if (!StringUtils.isEmpty(systemName)) {
					try {
						systemConfigUtil.validateSystemName(systemName, locale);
					} catch (ParameterValidationException e) {
						responses.add(e.getMessage());
						continue;
					}
					systemConfig.setSystemName(systemName);
				}
				if (!StringUtils.isEmpty(systemLabel)) {
					try {
						systemConfigUtil.validateSystemLabel(systemLabel);
					} catch (ParameterValidationException e) {
						responses.add(e.getMessage());
						continue;
					}
					systemConfig.setSystemLabel(systemLabel);
				}
				// Clearing the id makes isSystemNameUnique treat the system as new, so any
				// configured system with the same name counts as a clash.
				systemConfig.setSystemId(null);
				try {
					systemConfigUtil.validateSystemName(systemConfig.getSystemName(), locale);
				} catch (ParameterValidationException e) {
					responses.add(e.getMessage());
					continue;
				}
				if (!isSystemNameUnique(getSystemConvertor().convertSystem(systemConfig))) {
					systemsSkipped.add("System " + systemConfig.getSystemName());
					continue;
				}
				// The configured count is compared with the allowed number for each system, before
				// any system in the batch has been created. With 10 allowed and 10 configured, the
				// first system that gets this far returns PRECONDITION_FAILED.
				int systemCount = systemConfigurationService.getConfiguredSystemCount();
				if (licenseService.isExpired() || !licenseService.isValid()
						|| systemCount >= licenseService.getNumberOfSystemAllowed()) {
					// The literal "licenseInvalidMsg" is added as the message text, and
					// LICENSE_INVALID_ERROR is used as the message key.
					responses.add("licenseInvalidMsg");
					importResponseDto.setErrorMessages(responses);
					importResponseDto.setMessageKey("LICENSE_INVALID_ERROR");
					importResponseDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
					importResponseDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
					importResponse.put("systems", importResponseDto);
					// System Count Reached And License is invalid limit is exceeded break
					return importResponse;
				} else {
					try {
						systemConfigurationService.validateSystemBeforeImport(systemConfig, configurationKeys, locale);
					} catch (BaseException e) {
						responses.add(e.getMessage());
						continue;
					}
					systems.add(systemConfig);
				}
			}
		}
		// The list is replaced rather than edited, so a caller that holds the original list still
		// sees every system in the file.
		importSystems.setSystems(systems);
		String message = "";
		if (!systemsSkipped.isEmpty()) {
			try {
				message = getLocalizedMessage("SYSTEM_NAME_ALREADY_EXISTS_ERROR", "system-config", locale,
						String.join(",", systemsSkipped));
			} catch (BaseException e) {
				responses.add(e.getMessage());
			}
			responses.add(message);
		}
		// At this point the systems entry carries only messages; the callers set its code.
		importResponseDto.setErrorMessages(responses);
		importResponse.put("systems", importResponseDto);
		return importResponse;
	}


	/**
	 * Compares names exactly, including case, against every cached system. Without an id, any
	 * equal name is a clash; with an id, only a different system with that name is, so a system
	 * may keep its own name.
	 */
	private boolean isSystemNameUnique(SystemConfigDTO systemConfig) {
		for (ISystemConfig s : getSystemConfigCache().getAllSystems()) {

			if (s.getSystemName().equals(systemConfig.getSystemName())) {
				if (systemConfig.getSystemId() == null) {
					return false;
				}
				if (systemConfig.getSystemId() != null && !systemConfig.getSystemId().equals(s.getSystemId())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Null or empty batches pass. Otherwise the active/passive rule is checked first, then license
	 * expiry, validity and the count. With 8 allowed by the cache, 5 configured and 4 in the file,
	 * 9 > 8 throws a LicenseValidationException carrying the localized IMPORT_SYSTEMS_LIMIT_MSG.
	 */
	private void validateTotalAllowedSystem(ImportSystemsDTO importSystems, String locale) throws BaseException {
		if (importSystems != null && importSystems.getSystems() != null && !importSystems.getSystems().isEmpty()) {
			systemConfigService.validateSingleActiveOrPassiveSystem(importSystems, locale);
			int systemCount = systemConfigurationService.getConfiguredSystemCount();
			if (licenseService.isExpired() || !licenseService.isValid()
					|| importSystems.getSystems().size() + systemCount > getSystemConfigCache()
							.getAllLicenseAllowedSystemCount()) {
				String message = getLocalizedMessage("IMPORT_SYSTEMS_LIMIT_MSG", "system-config", locale);
				throw new LicenseValidationException(message);
			}

		}
	}

	/**
	 * @param notifications
	 * @param locale
	 */
	private void modifyNotificationSettings(Map<Integer, List<RuleDTO>> notifications, String locale) {
		// In the file, a rule's getSystemIds() holds a system name. For health, performance and
		// summary rules this looks the system up and rewrites the rule's attribute data in place,
		// so that systemKey holds the new system id; performance rules also get device and device
		// group ids. Each list is replaced by a new list of the same rule objects in the same
		// order.
		Map<String,AttributeValuesCustomObject> attributesData= new HashMap<>();
		if(!notifications.isEmpty())
		{
			if(notifications.containsKey(RuleConstants.HEALTH_EVENT_ID))
			{
				List<RuleDTO> updatedlist = new ArrayList<>();
				List<RuleDTO> ruledtoList = notifications.get(RuleConstants.HEALTH_EVENT_ID);
				if(ruledtoList!=null && !ruledtoList.isEmpty()){	
				for(RuleDTO rule:ruledtoList){
					// Rules without a system name or without attribute data pass through
					// unchanged.
					if(!rule.getSystemIds().isEmpty() && !rule.getAttributeData().isEmpty()) {
						attributesData = rule.getAttributeData();
					if(attributesData.containsKey("systemKey")) {
						AttributeValuesCustomObject valuesCustomObject = new AttributeValuesCustomObject();
						valuesCustomObject=attributesData.get("systemKey");
						List<Integer> ids = new ArrayList<>();
					// The id list is set even when the system is not found, which leaves systemKey
					// with no ids.
					if(!rule.getSystemIds().isEmpty()) {
						Optional<SystemConfigUIDTO> systemconfig=systemConfigService.getSystemByName(rule.getSystemIds(), locale);
						if(systemconfig.isPresent()){
							// System ids are parsed as integers. A non-numeric id throws
							// NumberFormatException, which nothing in this class catches.
							ids.add(Integer.valueOf(systemconfig.get().getSystemId()));
						}
					valuesCustomObject.setIds(ids);
					attributesData.put("systemKey", valuesCustomObject);
					}
					}
						rule.setAttributeData(attributesData);
					}
					updatedlist.add(rule);
				}
				notifications.put(RuleConstants.HEALTH_EVENT_ID, updatedlist);
				}
			}
			if(notifications.containsKey(RuleConstants.PERFORMANCE_EVENT_ID))
			{
				List<RuleDTO> newperformlist = new ArrayList<>();
				List<RuleDTO> performRulelist = notifications.get(RuleConstants.PERFORMANCE_EVENT_ID);
				if(performRulelist!=null && !performRulelist.isEmpty()){	
				for(RuleDTO rule:performRulelist){
					if(!rule.getSystemIds().isEmpty() && !rule.getAttributeData().isEmpty()) {
						attributesData = rule.getAttributeData();
					if(attributesData.containsKey("systemKey")) {
						AttributeValuesCustomObject performanceCustomObject = new AttributeValuesCustomObject();
						performanceCustomObject=attributesData.get("systemKey");
						List<Integer> ids = new ArrayList<>();
					if(!rule.getSystemIds().isEmpty()) {
						Optional<SystemConfigUIDTO> systemconfig=systemConfigService.getSystemByName(rule.getSystemIds(), locale);
						if(systemconfig.isPresent()) {
							ids.add(Integer.valueOf(systemconfig.get().getSystemId()));
							
						if(attributesData.containsKey("deviceKey")) {
							AttributeValuesCustomObject deviceCustomObject = new AttributeValuesCustomObject();
							deviceCustomObject=attributesData.get("deviceKey");
							List<Integer> deviceIds = new ArrayList<>();
									Set<DeviceUIDTO> Devices = systemconfig.get().getAssignedDevices();
									for(DeviceUIDTO device:Devices)
									{
										// The file's deviceKey ids are device numbers. Ids [3, 7],
										// with devices numbered 3 and 7 whose ids are "45" and
										// "46", become [45, 46]; numbers not assigned to the
										// system are dropped.
										if(deviceCustomObject.getIds().contains(device.getDeviceNumber())) 
										{								
											deviceIds.add(Integer.valueOf(device.getDeviceId()));
										}
								    }
								deviceCustomObject.setIds(deviceIds);
							attributesData.put("deviceKey", deviceCustomObject);
						}	
						if(attributesData.containsKey("deviceGroupKey")) {
							AttributeValuesCustomObject deviceGrpCustomObject = new AttributeValuesCustomObject();
							deviceGrpCustomObject=attributesData.get("deviceGroupKey");
							List<Integer> deviceGrpIds = new ArrayList<>();
							Set<DeviceGroupUIDTO> devicegrp = systemconfig.get().getDeviceGroups();
							for(DeviceGroupUIDTO deviceGroup:devicegrp)
							{
								// Groups are matched by the trimmed display value, ignoring case,
								// and every group with that name contributes its id.
								if(deviceGrpCustomObject.getDisplayValue().trim().equalsIgnoreCase(deviceGroup.getName()))
								{
									deviceGrpIds.add(Integer.valueOf(deviceGroup.getDeviceGroupId()));
								}
							}
							deviceGrpCustomObject.setIds(deviceGrpIds);
							attributesData.put("deviceGroupKey", deviceGrpCustomObject);
						 }
						}
					// For performance rules the systemKey ids are set even when the system is not
					// found, while the device and group keys change only for a system that was
					// found.
					performanceCustomObject.setIds(ids);
					attributesData.put("systemKey", performanceCustomObject);
					}
					}
						rule.setAttributeData(attributesData);
					}
					newperformlist.add(rule);
				}
				notifications.put(RuleConstants.PERFORMANCE_EVENT_ID,newperformlist);
				}
			}
			if(notifications.containsKey(RuleConstants.SUMMARY_EVENT_ID))
			{
				List<RuleDTO> newSummarylist = new ArrayList<>();
				List<RuleDTO> summarylist = notifications.get(RuleConstants.SUMMARY_EVENT_ID);
				if(summarylist!=null && !summarylist.isEmpty()){	
				for(RuleDTO rule:summarylist){
					if(!rule.getSystemIds().isEmpty() && !rule.getAttributeData().isEmpty()) {
						attributesData = rule.getAttributeData();
					if(attributesData.containsKey("systemKey")) {
						AttributeValuesCustomObject summaryCustomObject = new AttributeValuesCustomObject();
						summaryCustomObject = attributesData.get("systemKey");
						List<Integer> systemId = new ArrayList<>();
					if(!rule.getSystemIds().isEmpty())
							{
						Optional<SystemConfigUIDTO> systemconfig = systemConfigService.getSystemByName(rule.getSystemIds(), locale);
						if (systemconfig.isPresent())
						   {
							systemId.add(Integer.valueOf(systemconfig.get().getSystemId()));
						   }
						summaryCustomObject.setIds(systemId);
						attributesData.put("systemKey", summaryCustomObject);
					     }
					}
						rule.setAttributeData(attributesData);
					}
						newSummarylist.add(rule);
					}
					notifications.put(RuleConstants.SUMMARY_EVENT_ID, newSummarylist);
					}
				}
			}
		}

	/**
	 * This method is used to import external dashboards and return the status of each dashboard.
	 * @param externalDashboards
	 * @param locale
	 * @return
	 * @throws BaseException
	 */
	private Map<String, ImportResponseDTO> importExternalDashboards(List<IntegratedAppServerDTO> externalDashboards,
			String locale) throws BaseException {

		// Saves each dashboard. Every ValidationException is reported with the localized
		// DASHBOARD_ALREADY_EXISTS_ERROR, whatever its own message; any other exception is
		// reported with its own message.
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		List<String> errorMsgs = new ArrayList<>();
		List<String> responses = new ArrayList<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		for (IntegratedAppServerDTO dashboard : externalDashboards) {
			if (dashboard != null) {
				// The stored password is decrypted with the platform keys before saving.
				// getPassword() must not be null, and an empty password is saved as it is.
				if(!dashboard.getPassword().isEmpty()){
					String pwd = decryptionService.decryptTextUsingPlatformKeys(dashboard.getPassword());				
					dashboard.setPassword(pwd);
				}
				try {
					integratAppService.saveAppServer(dashboard);
				} catch (ValidationException ex) {
					LOG.error(" Error in adding a Dashboard " + ex.getMessage());
					String localizedMessage = getLocalizedMessage("DASHBOARD_ALREADY_EXISTS_ERROR","backup-restore", locale);
					errorMsgs.add(localizedMessage);
				} catch (Exception ex) {
					responses.add(ex.getMessage());
				}
			}
		}
		// All dashboards already existing gives CONFLICT, all failing for other reasons gives
		// PRECONDITION_FAILED, and a mix gives PARTIAL_CONTENT with both lists. Three dashboards
		// with one existing and one failing give PARTIAL_CONTENT with two messages; null
		// dashboards are skipped and count as successes.
		if (errorMsgs.size() > 0 || responses.size() > 0) {
			if (errorMsgs.size() == externalDashboards.size()) {
				importResDTO.setCode(HttpStatus.CONFLICT.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorMsgs);
				importResDTO.setStatus(HttpStatus.CONFLICT.toString());
				importResponseMap.put("externaldashboards", importResDTO);
				return importResponseMap;
			} else if (responses.size() == externalDashboards.size()) {
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(responses);
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				importResponseMap.put("externaldashboards", importResDTO);
				return importResponseMap;
			} else if (errorMsgs.size() < externalDashboards.size()
					&& responses.size() < externalDashboards.size()) {
				errorMsgs.addAll(responses);
				importResDTO.setCode(HttpStatus.PARTIAL_CONTENT.value());
				importResDTO.setMessageKey("partialSuccessMessage");
				importResDTO.setErrorMessages(errorMsgs);
				importResDTO.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
				importResponseMap.put("externaldashboards", importResDTO);
				return importResponseMap;
			}
		}
		importResDTO.setCode(HttpStatus.OK.value());
		importResDTO.setMessageKey("successMessage");
		importResDTO.setErrorMessages(Collections.emptyList());
		importResDTO.setStatus(HttpStatus.OK.toString());
		importResponseMap.put("externaldashboards", importResDTO);
		return importResponseMap;
	}

	/**
	 * This method is used to import Guest settings and validate each setting format if invalid format setting will not save.
	 * @param guestSettings
	 * @return
	 */
	private Map<String, ImportResponseDTO> importGuestSettings(List<GuestSettingDTO> guestSettings) {

		// Serializes the guest settings back into one JSON string and hands it to
		// editGustUserSettings. The status set after serialization is provisional; the outcome of
		// the edit call decides the final guestsettings entry.
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		List<String> errorMsgs = new ArrayList<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		String guestSettingString="";
		String guestSettingExc="";
		try {
			guestSettingString=facilityImportObjectMapper.writeValueAsString(guestSettings);
		} catch (JsonProcessingException e) {
			guestSettingExc=e.getMessage();
		}
		if (!guestSettingExc.isEmpty()) {
			importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			importResDTO.setMessageKey("errorMessage");
			importResDTO.setErrorMessages(Arrays.asList(guestSettingExc));
			importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("guestsettings", importResDTO);
		} else {
			importResDTO.setCode(HttpStatus.OK.value());
			importResDTO.setMessageKey("successMessage");
			importResDTO.setErrorMessages(Collections.emptyList());
			importResDTO.setStatus(HttpStatus.OK.toString());
			importResponseMap.put("guestsettings", importResDTO);
		}
		try {
			// The listed exceptions are collected, while other runtime exceptions propagate to
			// executeBackupRestore.
			softwareService.editGustUserSettings(guestSettingString);
		} catch (InvalidAttributeValueException | ApLoginDataIntegrityViolationException | BaseException e) {
			errorMsgs.add(e.getMessage());
		}
		if (!errorMsgs.isEmpty()) {
			importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			importResDTO.setMessageKey("errorMessage");
			importResDTO.setErrorMessages(errorMsgs);
			importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("guestsettings", importResDTO);
			return importResponseMap;
		} else {
			importResDTO.setCode(HttpStatus.OK.value());
			importResDTO.setMessageKey("successMessage");
			importResDTO.setErrorMessages(Collections.emptyList());
			importResDTO.setStatus(HttpStatus.OK.toString());
			importResponseMap.put("guestsettings", importResDTO);
		}
		return importResponseMap;
	}

	/**
	 * This method is used to import a seperate Image servers and return a response for each media server.
	 * @param imageServer
	 * @param locale
	 * @return
	 */
	private ImportResponseDTO importImageServers(ImageServerDTO imageServer, String locale) {
		// Saves one media server and turns the outcome into a response. saveImageServer returns a
		// set of error tokens: an empty set means the server was created, "fullPathError" and
		// "thumbnailPathError" mark bad image paths, and "deviceUpdateError" marks a device update
		// problem. newResponseMap is local and only tells later branches whether an earlier one
		// already recorded a message.
		String localizedMessage = null;
		Map<String, List<String>> newResponseMap = new HashMap<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		List<String> mediaserverError = new ArrayList<>();
		Set<String> result = null;
		try {
			// a BaseException of the save call is handled before the media server specific exceptions
			try {
				result = imageservice.saveImageServer(imageServer, true, false);
			} catch (BaseException e) {
				mediaserverError.add(e.getMessage() + imageServer.getName());
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setErrorMessages(mediaserverError);
				importResDTO.setMessageKey("MS_IMPORT_FAILED");
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				newResponseMap.put("mediaServerImportError", mediaserverError);
				return importResDTO;
			}
		} catch (MediaServerValidationException ex) {
			// The exception's own message key, sub-category and arguments are localized; if the
			// lookup fails, that failure is reported instead.
			try {
				localizedMessage = localizedMessagesService.getLocalizedMessage(ex.getMessage(), ex.getSubCategory(),
						locale, ex.getMessageArgs());
			} catch (BaseException e) {
				mediaserverError.add(e.getMessage() + imageServer.getName());
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setErrorMessages(mediaserverError);
				importResDTO.setMessageKey("MS_IMPORT_FAILED");
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				newResponseMap.put("mediaServerImportError", mediaserverError);
				return importResDTO;
			}
			importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			importResDTO.setErrorMessages(mediaserverError);
			importResDTO.setMessageKey("MS_IMPORT_FAILED");
			importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			// The message is added after setErrorMessages, but to the same list, so it still
			// appears in the response.
			mediaserverError.add(localizedMessage + imageServer.getName());
			newResponseMap.put("mediaServerImportError", mediaserverError);
			return importResDTO;
		} catch (MediaServerNotUpdatedException ex) {
			// This case is only logged. result stays null, which CollectionUtils.isEmpty treats as
			// empty, so the server is reported as created.
			if (LOG.isErrorEnabled()) {
				LOG.error("Image Server not successfully updated {}", ex.getMessage());
			}
		}
		if (CollectionUtils.isEmpty(result)) {
			try {
				localizedMessage = localizedMessagesService.getLocalizedMessage("messageCreated", "image-servers",
						locale);
			} catch (BaseException e) {
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("MS_IMPORT_FAILED");
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				mediaserverError.add(e.getMessage() + imageServer.getName());
				importResDTO.setErrorMessages(mediaserverError);
				newResponseMap.put("mediaServerImportError", mediaserverError);
				return importResDTO;
			}
			importResDTO.setCode(HttpStatus.OK.value());
			importResDTO.setErrorMessages(mediaserverError);
			importResDTO.setMessageKey(localizedMessage);
			importResDTO.setStatus(HttpStatus.OK.toString());
			newResponseMap.put("MEDIA_SERVER_IMPORT_SUCCESS", Arrays.asList(localizedMessage));
			return importResDTO;
		} else {

			if (LOG.isErrorEnabled()) {
				LOG.error("Image Server not successfully updated {}", result);
			}

			// Full path bad with the thumbnail empty or bad gives MULTI_STATUS, and this branch
			// goes on to the deviceUpdateError check. Full path bad alone gives
			// PRECONDITION_FAILED. Thumbnail bad with the full path empty gives MULTI_STATUS with
			// the both-paths text, and thumbnail bad alone gives MULTI_STATUS.
			if (result.contains("fullPathError")) {
				if (StringUtils.isEmpty(imageServer.getPathThumbnail())
						|| result.contains("thumbnailPathError")) {
					logBothPathsEmptyOrInvalid(imageServer);
					try {
						localizedMessage = localizedMessagesService.getLocalizedMessage("msAddedPathsInvalid",
								"image-servers", locale);
					} catch (BaseException e) {
						mediaserverError.add(e.getMessage() + imageServer.getName());
						importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
						importResDTO.setErrorMessages(mediaserverError);
						importResDTO.setMessageKey("mediaServerImportError");
						importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						newResponseMap.put("mediaServerImportError", mediaserverError);
						return importResDTO;
					}
					mediaserverError.add(localizedMessage + imageServer.getName());
					importResDTO.setCode(HttpStatus.MULTI_STATUS.value());
					importResDTO.setErrorMessages(mediaserverError);
					importResDTO.setMessageKey("MS_IMPORT_NOT_SUCCESSFULLY_UPDATED");
					importResDTO.setStatus(HttpStatus.MULTI_STATUS.toString());
					newResponseMap.put("mediaServerImportError", mediaserverError);
				} else {
					try {
						localizedMessage = localizedMessagesService.getLocalizedMessage("msAddedFullPathInvalid",
								"image-servers", locale);
					} catch (BaseException e) {
						mediaserverError.add(e.getMessage() + imageServer.getName());
						importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
						importResDTO.setErrorMessages(mediaserverError);
						importResDTO.setMessageKey("MS_IMPORT_FAILED");
						importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						newResponseMap.put("mediaServerImportError", mediaserverError);
						return importResDTO;
					}
					// Only the wording of the log depends on whether the path was empty or
					// invalid; the response is the same.
					if (StringUtils.isEmpty(imageServer.getPathFullsize())) {
						logFullsizePathEmpty(imageServer);
					} else {
						logFullsizePathInvalid(imageServer);
					}
					mediaserverError.add(localizedMessage + imageServer.getName());
					importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
					importResDTO.setErrorMessages(mediaserverError);
					importResDTO.setMessageKey("MS_IMPORT_FAILED");
					importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
					newResponseMap.put("mediaServerImportError", mediaserverError);
					return importResDTO;
				}
			} else if (result.contains("thumbnailPathError")) {
				if (StringUtils.isEmpty(imageServer.getPathFullsize())
						|| result.contains("fullPathError")) {
					logBothPathsEmptyOrInvalid(imageServer);
					try {
						localizedMessage = localizedMessagesService.getLocalizedMessage("msAddedPathsInvalid",
								"image-servers", locale);
					} catch (BaseException e) {
						mediaserverError.add(e.getMessage() + imageServer.getName());
						importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
						importResDTO.setErrorMessages(mediaserverError);
						importResDTO.setMessageKey("MS_IMPORT_FAILED");
						importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						newResponseMap.put("mediaServerImportError", mediaserverError);
						return importResDTO;
					}
					mediaserverError.add(localizedMessage + imageServer.getName());
					importResDTO.setCode(HttpStatus.MULTI_STATUS.value());
					importResDTO.setErrorMessages(mediaserverError);
					importResDTO.setMessageKey("MS_IMPORT_NOT_SUCCESSFULLY_UPDATED");
					importResDTO.setStatus(HttpStatus.MULTI_STATUS.toString());
					newResponseMap.put("mediaServerImportError", mediaserverError);
					return importResDTO;

				} else {
					try {
						localizedMessage = localizedMessagesService.getLocalizedMessage("msAddedThumbnailPathInvalid",
								"image-servers", locale);
					} catch (BaseException e) {
						mediaserverError.add(e.getMessage() + imageServer.getName());
						importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
						importResDTO.setErrorMessages(mediaserverError);
						importResDTO.setMessageKey("MS_IMPORT_FAILED");
						importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						newResponseMap.put("mediaServerImportError", mediaserverError);
						return importResDTO;
					}
					if (StringUtils.isEmpty(imageServer.getPathThumbnail())) {
						logThumbnailPathEmpty(imageServer);
					} else {
						logThumbnailPathInvalid(imageServer);
					}
					mediaserverError.add(localizedMessage + imageServer.getName());
					importResDTO.setCode(HttpStatus.MULTI_STATUS.value());
					importResDTO.setErrorMessages(mediaserverError);
					importResDTO.setMessageKey("MS_IMPORT_NOT_SUCCESSFULLY_UPDATED");
					importResDTO.setStatus(HttpStatus.MULTI_STATUS.toString());
					newResponseMap.put("mediaServerImportError", mediaserverError);
					return importResDTO;

				}
			}
			// If the both-paths branch already recorded a message, localizedMessage keeps that
			// text instead of errorUserNotSynced. Either way the entry becomes OK with
			// MS_IMPORT_SUCCESS.
			if (result.contains("deviceUpdateError")) {
				if (newResponseMap.isEmpty()) {
					try {
						localizedMessage = localizedMessagesService.getLocalizedMessage("errorUserNotSynced",
								"image-servers", locale);
					} catch (BaseException e) {
						mediaserverError.add(e.getMessage() + imageServer.getName());
						importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
						importResDTO.setErrorMessages(mediaserverError);
						importResDTO.setMessageKey("MS_IMPORT_FAILED");
						importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
						newResponseMap.put("mediaServerImportError", mediaserverError);
						return importResDTO;
					}
				}
				mediaserverError.add(localizedMessage + imageServer.getName());
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setErrorMessages(mediaserverError);
				importResDTO.setMessageKey("MS_IMPORT_SUCCESS");
				importResDTO.setStatus(HttpStatus.OK.toString());
				newResponseMap.put("MEDIA_SERVER_IMPORT_SUCCESS", mediaserverError);
				return importResDTO;
			}
			// Tokens other than the known ones reach this branch and are reported as OK with the
			// save202ErrorMessage text. After the both-paths branch, newResponseMap is not empty,
			// so the MULTI_STATUS response is returned below.
			if (newResponseMap.isEmpty()) {
				try {
					localizedMessage = localizedMessagesService.getLocalizedMessage("save202ErrorMessage",
							"image-servers", locale);
				} catch (BaseException e) {
					mediaserverError.add(e.getMessage() + imageServer.getName());
					// Here even a failed lookup still reports OK.
					importResDTO.setCode(HttpStatus.OK.value());
					importResDTO.setErrorMessages(mediaserverError);
					importResDTO.setMessageKey("MS_IMPORT_SUCCESS");
					importResDTO.setStatus(HttpStatus.OK.toString());
					newResponseMap.put("MEDIA_SERVER_IMPORT_SUCCESS", mediaserverError);
					return importResDTO;
				}
				mediaserverError.add(localizedMessage + imageServer.getName());
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setErrorMessages(mediaserverError);
				importResDTO.setMessageKey("MS_IMPORT_SUCCESS");
				importResDTO.setStatus(HttpStatus.OK.toString());
				newResponseMap.put("MEDIA_SERVER_IMPORT_SUCCESS", mediaserverError);
				return importResDTO;
			}
		}
		return importResDTO;
	}

	/**
	 * Saves all servers in one call and lets the service decide the code. On OK, its messages are
	 * replaced by one localized success message.
	 */
	private ImportResponseDTO importAllImageServers(List<ImageServerDTO> imageServers,String locale) {
		ImportResponseDTO importResDTO = imageservice.saveImportedImageServers(imageServers);
		if(importResDTO.getCode() == HttpStatus.OK.value()) {
			importResDTO.setErrorMessages(getSuccessMsg(locale));
		}
		return importResDTO;
	}

	/**
	 * Calls the localization service directly, so a failed lookup does reach the catch and the
	 * fixed English text is used.
	 */
	private List<String> getSuccessMsg(String locale) {
		List<String> mediaserverError =  new ArrayList<>();
		try {
			mediaserverError.add(localizedMessagesService.getLocalizedMessage("messageCreated", "image-servers", locale));
			return mediaserverError;
		} catch (BaseException e) {
			LOG.error("IMAGE_SERVER_ACCEPTED localization Exception");
			mediaserverError.add("MS Successfully imported");
			return mediaserverError;
		}
	}

	/**
	 * These helpers only log at error level; they do not change the response.
	 */
	private void logBothPathsEmptyOrInvalid(ImageServerDTO imageServer) {

		LOG.error(
				"Fullsize images path {} and Thumbnail images path {} locations specified are empty or invalid. Media Server {} will use the default Fullsize path {} and Thumbnail path {} for the images",
				imageServer.getPathFullsize(), imageServer.getPathThumbnail(), imageServer.getName(),
				imageServer.getDefaultFullsizePath(), imageServer.getDefaultThumbnailPath());
	}

	private void logFullsizePathEmpty(ImageServerDTO imageServer) {
		LOG.error("Fullsize path location specified is empty. Media Server {} will use the default Fullsize path {} ",
				imageServer.getName(), imageServer.getDefaultFullsizePath());
	}

	private void logThumbnailPathEmpty(ImageServerDTO imageServer) {
		LOG.error(
				"Thumbnail path location specified is empty. Media Server {} will use the default Fullsize path {} ",
				imageServer.getName(), imageServer.getDefaultFullsizePath());
	}

	private void logFullsizePathInvalid(ImageServerDTO imageServer) {
		LOG.error("Invalid Fullsize path location {} specified for Media Server {}", imageServer.getPathFullsize(),
				imageServer.getName());
	}

	private void logThumbnailPathInvalid(ImageServerDTO imageServer) {
		LOG.error("Invalid Thumbnail path location {} specified for Media Server {}", imageServer.getPathThumbnail(),
				imageServer.getName());
	}

	/**
	 * @param userPreferences
	 *            preferences keyed by user id (current logged in user, guest user and default users)
	 * @param locale
	 * @return import responses for the global and user preferences
	 */
	public Map<String, ImportResponseDTO> saveUserPreferance(Map<String, String> userPreferences, String locale) {
		// Writes preferences from the file, keyed by user id as a decimal string. The guest entry
		// under "-99", when present, is always written as the global preference. The logged-in
		// user and the two fixed ids are written only if they also appear among the stored
		// preferences, and no other user in the file is written. All blocks share one errorlist,
		// so a later failure also reports earlier messages, and each later block overwrites the
		// userpreferences entry.
		long loggedInUserId = customUserDetailsService.getLoggedInUserId();

		Map<String, String> finaluserPreferences = new HashMap<>();
		List<ApLoginUserPreferences> allpreferences = new ArrayList<>();
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		List<String> errorlist = new ArrayList<>();
		try {
			// If reading the stored preferences fails, the list stays empty and only the guest
			// entry can be written.
			allpreferences = loginUserPreferenceService.getAllPreferences();
		} catch (InvalidAttributeValueException e2) {
			errorlist.add(e2.getMessage());
		}
		if (!allpreferences.isEmpty()) {
			for (ApLoginUserPreferences pref : allpreferences) {

				// finaluserPreferences keeps only the file entries whose user already has stored
				// preferences.
				if (userPreferences.containsKey(Long.toString(pref.getUserId())))
					finaluserPreferences.put(Long.toString(pref.getUserId()),
							userPreferences.get(Long.toString(pref.getUserId())));
			}
		}
		/** save guest user preferences to bip **/
		if (userPreferences.containsKey(Long.toString(GUEST_USER_ID))) {

			ApLoginUserPreferences modifiedGlobalPreference = null;
			ImportResponseDTO importResDTO = new ImportResponseDTO();
			String guestUserPreference = userPreferences.get(Long.toString(GUEST_USER_ID));
			try {
				modifiedGlobalPreference = loginUserPreferenceService.editGlobalPreference(guestUserPreference);
			} catch (InvalidAttributeValueException | ApLoginDataIntegrityViolationException e) {
				errorlist.add(e.getMessage() + GUEST_USER_ID);
			}
			// A null result from editGlobalPreference counts as a failure even when no exception
			// was thrown.
			if (modifiedGlobalPreference == null) {
				String message="";
				try {
					 message = getLocalizedMessage("GLOBAL_PREFERENCES_MODIFY_FAILED", "bip-services", locale);
				} catch (BaseException e) {
				   errorlist.add(e.getMessage());
				}
                errorlist.add(message);
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorlist);
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				importResponseMap.put("globalpreferences", importResDTO);
			} else {
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setMessageKey("successMessage");
				importResDTO.setErrorMessages(Collections.emptyList());
				importResDTO.setStatus(HttpStatus.OK.toString());
				importResponseMap.put("globalpreferences", importResDTO);
			}
		}

		/** Save logged in user preferences to bip **/
		if (finaluserPreferences.containsKey(Long.toString(loggedInUserId))) {

			// The value is read from the file map; finaluserPreferences only decides whether this
			// user is written at all.
			String currentPreferences = userPreferences.get(Long.toString(loggedInUserId));
			ApLoginUserPreferences modifiedUserPreference = null;
			ImportResponseDTO importResDTO = new ImportResponseDTO();
			try {
				modifiedUserPreference = loginUserPreferenceService.restoreUserPreferenceByImport(currentPreferences,
						loggedInUserId);
			} catch (InvalidAttributeValueException e1) {
				errorlist.add(e1.getMessage());
			}
			if (modifiedUserPreference == null) {
				String message="";
				try {
					 message = getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", "bip-services", locale);
				} catch (BaseException e) {
				   errorlist.add(e.getMessage());
				}
                errorlist.add(message);
			    importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorlist);
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				importResponseMap.put("userpreferences", importResDTO);
				
			} else {
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setMessageKey("successMessage");
				importResDTO.setErrorMessages(Collections.emptyList());
				importResDTO.setStatus(HttpStatus.OK.toString());
				importResponseMap.put("userpreferences", importResDTO);
				
			}
			// Removing the key stops the fixed-id blocks below from writing the same user again
			// when the logged-in user has one of those ids.
			finaluserPreferences.remove(Long.toString(loggedInUserId));
		}

		/** Save sickservice user preferences to bip **/
		if (finaluserPreferences.containsKey(Long.toString(SICK_SERVICE))) {

			String sickServicePreferences = userPreferences.get(Long.toString(SICK_SERVICE));
			ApLoginUserPreferences modifiedUserPreference = null;
			ImportResponseDTO importResDTO = new ImportResponseDTO();

			try {
				modifiedUserPreference = loginUserPreferenceService
						.restoreUserPreferenceByImport(sickServicePreferences, SICK_SERVICE);
			} catch (InvalidAttributeValueException e1) {
				errorlist.add(e1.getMessage());
			}
			if (modifiedUserPreference == null) {
				String message="";
				try {
					 message = getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", "bip-services", locale);
				} catch (BaseException e) {
				   errorlist.add(e.getMessage());
				}
                errorlist.add(message);
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorlist);
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				importResponseMap.put("userpreferences", importResDTO);
				
			} else {
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setMessageKey("successMessage");
				importResDTO.setErrorMessages(Collections.emptyList());
				importResDTO.setStatus(HttpStatus.OK.toString());
				importResponseMap.put("userpreferences", importResDTO);
				
			}
			// Same removal as above; the last block to run writes its result under userpreferences
			// and so decides the final entry.
			finaluserPreferences.remove(Long.toString(SICK_SERVICE));
		}
		/** Save sickadmin user preferences to bip **/
		if (finaluserPreferences.containsKey(Long.toString(SICK_ADMIN))) {

			String sickadminPreferences = userPreferences.get(Long.toString(SICK_ADMIN));
			ApLoginUserPreferences modifiedUserPreference = null;
			ImportResponseDTO importResDTO = new ImportResponseDTO();
			try {
				modifiedUserPreference = loginUserPreferenceService.restoreUserPreferenceByImport(sickadminPreferences,
						SICK_ADMIN);
			} catch (InvalidAttributeValueException e1) {
				errorlist.add(e1.getMessage());
			}
			if (modifiedUserPreference == null) {
				String message="";
				try {
					 message = getLocalizedMessage("USER_PREFERENCES_MODIFY_FAILED", "bip-services", locale);
				} catch (BaseException e) {
				   errorlist.add(e.getMessage());
				}
                errorlist.add(message);
				importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorlist);
				importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
				importResponseMap.put("userpreferences", importResDTO);
			} else {
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setMessageKey("successMessage");
				importResDTO.setErrorMessages(Collections.emptyList());
				importResDTO.setStatus(HttpStatus.OK.toString());
				importResponseMap.put("userpreferences", importResDTO);
				
			}
		}
		return importResponseMap;
	}


	/**
	 * Updates the supported user, database and log file settings of the facility.
	 */
	public void importSoftwareSettings(String facilityid, List<SettingCategoryDTO> settingCategoryDtoList)
			throws BaseException {
			// Only a fixed set of codes is applied, matched ignoring case: timeFormat,
			// restrictImageDisplay and unitSystem under userSettings; aggregatedDataRetention and
			// dataRetention under databaseSettings; logsRetention under logFileSettings. Other
			// categories and codes are ignored. Each value's code is what gets written, and the
			// first failure stops the rest.
			for (SettingCategoryDTO settingCategoryDto : settingCategoryDtoList) {
				for (SettingDTO settingDto : settingCategoryDto.getSettings()) {

					if (settingCategoryDto.getCode().equalsIgnoreCase("userSettings")) {
						if (settingDto.getCode().equalsIgnoreCase("timeFormat")) {
							// getValue() must not be null for a whitelisted code.
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
						if (settingDto.getCode().equalsIgnoreCase("restrictImageDisplay")) {
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
						if (settingDto.getCode().equalsIgnoreCase("unitSystem")) {
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
					}
					if (settingCategoryDto.getCode().equalsIgnoreCase("databaseSettings")) {
						if (settingDto.getCode().equalsIgnoreCase("aggregatedDataRetention")) {
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
						if (settingDto.getCode().equalsIgnoreCase("dataRetention")) {
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
					}
					if (settingCategoryDto.getCode().equalsIgnoreCase("logFileSettings")) {
						if (settingDto.getCode().equalsIgnoreCase("logsRetention")) {
							softwareService.updateSoftwareSetting(facilityid, settingCategoryDto.getCode(),
									settingDto.getCode(), settingDto.getValue().getCode());
						}
					}
				}
			}

	}

	/**
	 * @param shifts
	 * @param locale
	 * @return
	 */
	private  Map<String, ImportResponseDTO> importAllocatedShifts(String facilityId, Set<ShiftDTO> shifts, String locale) {
		// Adds each shift with its id cleared, wrapped in a one-element set so that one rejection
		// does not stop the rest. All rejected gives CONFLICT, some rejected gives PARTIAL_CONTENT
		// and none gives OK; each message is followed by the shift name.
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		List<String> errorList = new ArrayList<>();
		if(shifts!=null)
		{
			for(ShiftDTO shift:shifts)
			{
				Set<ShiftDTO> newShift = new HashSet<>();
				shift.setShiftId(null);
				newShift.add(shift);
				try {
					shiftService.addShift(facilityId, newShift, locale);
				} catch (BaseException e) {
					errorList.add(e.getMessage() + " " + shift.getShiftName());
				}
			}
		}
		if (!errorList.isEmpty() && shifts != null) {
			if (errorList.size() == shifts.size()) {
				importResDTO.setCode(HttpStatus.CONFLICT.value());
				importResDTO.setMessageKey("errorMessage");
				importResDTO.setErrorMessages(errorList);
				importResDTO.setStatus(HttpStatus.CONFLICT.toString());
				importResponseMap.put("shifts", importResDTO);
				return importResponseMap;
			} else if (errorList.size() < shifts.size()) {
				importResDTO.setCode(HttpStatus.PARTIAL_CONTENT.value());
				importResDTO.setMessageKey("partialSuccessMessage");
				importResDTO.setErrorMessages(errorList);
				importResDTO.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
				importResponseMap.put("shifts", importResDTO);
				return importResponseMap;
			}

		} else {
			importResDTO.setCode(HttpStatus.OK.value());
			importResDTO.setMessageKey("successMessage");
			importResDTO.setErrorMessages(Collections.emptyList());
			importResDTO.setStatus(HttpStatus.OK.toString());
			importResponseMap.put("shifts", importResDTO);
		}
		return importResponseMap;
	}

	/**
	 * @param notificationsSettings
	 * @return
	 */
	private Map<String,ImportResponseDTO> importNotificationSettings(Map<Integer, List<RuleDTO>> notificationsSettings)
	{
		// Sends one rule request per rule. Rule engine exceptions (parameter validation,
		// processor, already exists) are collected apart from any other exception. If every rule
		// fails with another exception the entry is PRECONDITION_FAILED, if every rule fails with
		// a rule engine exception it is CONFLICT, and otherwise it is PARTIAL_CONTENT with both
		// lists. With no rule requests at all, no notificationsettings entry is added.
		List<RuleRequestDTO> ruleRequestList = new ArrayList<>();
		Map<String,ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		List<String> notificationError = new ArrayList<>();
		List<String> responses = new ArrayList<>();
		ruleRequestList = convertRuleDTOtoRequestDTO(notificationsSettings);
		if(!ruleRequestList.isEmpty())
		{
			for(RuleRequestDTO ruleRequest : ruleRequestList)
			{
				try
				{
					ruleService.addRule(ruleRequest);
				} catch (RuleEngineParameterValidationException | RuleProcessorException | RuleAlreadyExistsException e)
				{
					// The rule type id is appended to each message so that failures of different
					// rule types can be told apart.
					notificationError.add(e.getMessage() + " for " + ruleRequest.getRuleTypeId());
				}
				catch (Exception e)
				{
					responses.add(e.getMessage() + " for " + ruleRequest.getRuleTypeId());
				}
			}
			if((notificationError.size() > 0 && ruleRequestList.size() > 0) 
					|| (responses.size() > 0 && ruleRequestList.size() > 0))
			{
				if (responses.size() == ruleRequestList.size())
				{
					importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
					importResDTO.setMessageKey("errorMessage");
					importResDTO.setErrorMessages(responses);
					importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
					importResponseMap.put("notificationsettings", importResDTO);
					return importResponseMap;
				} else if (notificationError.size() == ruleRequestList.size())
				{
					importResDTO.setCode(HttpStatus.CONFLICT.value());
					importResDTO.setMessageKey("errorMessage");
					importResDTO.setErrorMessages(notificationError);
					importResDTO.setStatus(HttpStatus.CONFLICT.toString());
					importResponseMap.put("notificationsettings", importResDTO);
					return importResponseMap;
				} else if (notificationError.size() < ruleRequestList.size() || responses.size() < ruleRequestList.size())
				{
					notificationError.addAll(responses);
					importResDTO.setCode(HttpStatus.PARTIAL_CONTENT.value());
					importResDTO.setMessageKey("partialSuccessMessage");
					importResDTO.setErrorMessages(notificationError);
					importResDTO.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
					importResponseMap.put("notificationsettings", importResDTO);
					return importResponseMap;
				}
			}
			else
			{
				importResDTO.setCode(HttpStatus.OK.value());
				importResDTO.setMessageKey("successMessage");
				importResDTO.setErrorMessages(Collections.emptyList());
				importResDTO.setStatus(HttpStatus.OK.toString());
				importResponseMap.put("notificationsettings", importResDTO);
			}
		}
		return importResponseMap;
	}

	/**
	 * @param notifications
	 * @return
	 */
	private List<RuleRequestDTO> convertRuleDTOtoRequestDTO(Map<Integer, List<RuleDTO>> notifications) {
		// Builds one rule request per rule: health rules first, then performance, then summary.
		// Each type copies only its own fixed set of attribute keys, each with a fixed numeric
		// attribute id plus the ids and values from the file, and drops every other key. A rule
		// with empty attribute data still yields a request with no attributes.
		List<RuleRequestDTO> ruleRequestList = new ArrayList<>();
		Map<String,AttributeValuesCustomObject> attributesData = new HashMap<>();
		if(notifications.containsKey(RuleConstants.HEALTH_EVENT_ID))
		{
			List<RuleDTO> ruledtoList = new ArrayList<>();
			ruledtoList = notifications.get(RuleConstants.HEALTH_EVENT_ID);
			// The list under a present key must not be null.
			if(!ruledtoList.isEmpty())
			{
				for(RuleDTO rule:ruledtoList)
				{
					RuleRequestDTO ruleRequestDto = new RuleRequestDTO();
					List<AttributeValuesDTO> attributes = new ArrayList<>();
					ruleRequestDto.setRuleTypeId(RuleConstants.HEALTH_EVENT_ID);
					if(!rule.getAttributeData().isEmpty())
					{
						attributesData = rule.getAttributeData();
						if(attributesData.containsKey("notificationTypeKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTypeKey");
							attributeTypeKey.setAttributeId(2);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("notificationTypeKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("severityKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("severityKey");
							attributeTypeKey.setAttributeId(10);
							AttributeValuesCustomObject severityCustomObject=attributesData.get("severityKey");
							attributeTypeKey.setValuesId(severityCustomObject.getIds());
							attributeTypeKey.setValues(severityCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("notificationTitleKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTitleKey");
							attributeTypeKey.setAttributeId(3);
							AttributeValuesCustomObject notificationCustomObject=attributesData.get("notificationTitleKey");
							attributeTypeKey.setValuesId(notificationCustomObject.getIds());
							attributeTypeKey.setValues(notificationCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("recipientKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("recipientKey");
							attributeTypeKey.setAttributeId(4);
							AttributeValuesCustomObject recipientCustomObject=attributesData.get("recipientKey");
							attributeTypeKey.setValuesId(recipientCustomObject.getIds());
							attributeTypeKey.setValues(recipientCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("systemKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("systemKey");
							attributeTypeKey.setAttributeId(1);
							AttributeValuesCustomObject systemCustomObject=attributesData.get("systemKey");
							attributeTypeKey.setValuesId(systemCustomObject.getIds());
							attributeTypeKey.setValues(systemCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("frequencyKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("frequencyKey");
							attributeTypeKey.setAttributeId(9);
							AttributeValuesCustomObject frequencyCustomObject=attributesData.get("frequencyKey");
							attributeTypeKey.setValuesId(frequencyCustomObject.getIds());
							attributeTypeKey.setValues(frequencyCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
					}
					ruleRequestDto.setAttributes(attributes);
					// TimeZone.getDefault() is the server JVM's zone, not a zone taken from the
					// file.
					ruleRequestDto.setTimeZone(TimeZone.getDefault().getID());
					ruleRequestList.add(ruleRequestDto);
				}

			}

		}
		if(notifications.containsKey(RuleConstants.PERFORMANCE_EVENT_ID))
		{
			List<RuleDTO> ruleperformList = new ArrayList<>();
			ruleperformList = notifications.get(RuleConstants.PERFORMANCE_EVENT_ID);
			// Performance rules also carry typeKey, levelKey, deviceKey and deviceGroupKey, whose
			// device and group ids modifyNotificationSettings has already rewritten.
			if(!ruleperformList.isEmpty())
			{
				for(RuleDTO rule:ruleperformList)
				{
					RuleRequestDTO ruleRequestDto = new RuleRequestDTO();
					List<AttributeValuesDTO> attributes = new ArrayList<>();
					ruleRequestDto.setRuleTypeId(RuleConstants.PERFORMANCE_EVENT_ID);
					if(!rule.getAttributeData().isEmpty())
					{
						attributesData=rule.getAttributeData();
						if(attributesData.containsKey("notificationTypeKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTypeKey");
							attributeTypeKey.setAttributeId(2);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("notificationTypeKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}	
						if(attributesData.containsKey("typeKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("typeKey");
							attributeTypeKey.setAttributeId(8);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("typeKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}	
						if(attributesData.containsKey("levelKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("levelKey");
							attributeTypeKey.setAttributeId(7);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("levelKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("notificationTitleKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTitleKey");
							attributeTypeKey.setAttributeId(3);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("notificationTitleKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("recipientKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("recipientKey");
							attributeTypeKey.setAttributeId(4);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("recipientKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("systemKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("systemKey");
							attributeTypeKey.setAttributeId(1);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("systemKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("frequencyKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("frequencyKey");
							attributeTypeKey.setAttributeId(9);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("frequencyKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if (attributesData.containsKey("deviceKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("deviceKey");
							attributeTypeKey.setAttributeId(11);
							AttributeValuesCustomObject valuesCustomObject = attributesData.get("deviceKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if (attributesData.containsKey("deviceGroupKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("deviceGroupKey");
							attributeTypeKey.setAttributeId(12);
							AttributeValuesCustomObject valuesCustomObject = attributesData.get("deviceGroupKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
					}
					ruleRequestDto.setAttributes(attributes);
					ruleRequestDto.setTimeZone(TimeZone.getDefault().getID());
					ruleRequestList.add(ruleRequestDto);
				}
			}
		}
		if(notifications.containsKey(RuleConstants.SUMMARY_EVENT_ID))
		{
			List<RuleDTO> ruleSummaryList = new ArrayList<>();
			ruleSummaryList = notifications.get(RuleConstants.SUMMARY_EVENT_ID);
			// Summary rules carry timingKey and no severity, device or frequency keys.
			if(!ruleSummaryList.isEmpty())
			{
				for(RuleDTO rule:ruleSummaryList)
				{
					RuleRequestDTO ruleRequestDto = new RuleRequestDTO();
					List<AttributeValuesDTO> attributes = new ArrayList<>();
					ruleRequestDto.setRuleTypeId(RuleConstants.SUMMARY_EVENT_ID);
					if(!rule.getAttributeData().isEmpty())
					{
						attributesData=rule.getAttributeData();
						if(attributesData.containsKey("notificationTypeKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTypeKey");
							attributeTypeKey.setAttributeId(2);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("notificationTypeKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}	
						if(attributesData.containsKey("notificationTitleKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("notificationTitleKey");
							attributeTypeKey.setAttributeId(3);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("notificationTitleKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("recipientKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("recipientKey");
							attributeTypeKey.setAttributeId(4);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("recipientKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("systemKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("systemKey");
							attributeTypeKey.setAttributeId(1);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("systemKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
						if(attributesData.containsKey("timingKey"))
						{
							AttributeValuesDTO attributeTypeKey = new AttributeValuesDTO();
							attributeTypeKey.setAttributeKey("timingKey");
							attributeTypeKey.setAttributeId(5);
							AttributeValuesCustomObject valuesCustomObject=attributesData.get("timingKey");
							attributeTypeKey.setValuesId(valuesCustomObject.getIds());
							attributeTypeKey.setValues(valuesCustomObject.getValues());
							attributes.add(attributeTypeKey);
						}
					}
					ruleRequestDto.setAttributes(attributes);
					ruleRequestDto.setTimeZone(TimeZone.getDefault().getID());
					ruleRequestList.add(ruleRequestDto);
				}
			}
		}
		return ruleRequestList;
	}

	/**
	 * This method is used to import ldap properties and verify its format and return on response for each ldap property
	 * @param apLoginLdapSettings
	 * @return
	 */
	private Map<String, ImportResponseDTO> importLdapSettings(ApLoginLdapSettings apLoginLdapSettings) {

		// Decrypts the LDAP password, verifies the settings and stores them. Verified settings go
		// through createOrUpdateLdapSettings and are reported as OK. Unverified settings are
		// written straight to the properties file and reported as ACCEPTED, or as
		// PRECONDITION_FAILED if verification or the write raised errors.
		Map<String, ImportResponseDTO> importResponseMap = new HashMap<>();
		ImportResponseDTO importResDTO = new ImportResponseDTO();
		List<String> errorMsgs = new ArrayList<>();

		String pwd = decryptionService.decryptTextUsingPlatformKeys(apLoginLdapSettings.getLdapPassword());				
		// If decryption yields an empty string, the value from the file is kept.
		if(!pwd.isEmpty()){
			apLoginLdapSettings.setLdapPassword(pwd);
		}
		boolean isValidLdapSettings = false;
		try {
			 isValidLdapSettings = apLoginSettingsService.verifyLdapSettings(apLoginLdapSettings);
		} catch (InvalidAttributeValueException e) {
			errorMsgs.add(e.getMessage());
		}
		if (isValidLdapSettings) {
			try {
				 apLoginSettingsService.createOrUpdateLdapSettings(apLoginLdapSettings);
			} catch (InvalidAttributeValueException | ConfigurationException | IOException e) {
				errorMsgs.add(e.getMessage());
			}
		} else {
			try {
				updateLdapSettings(apLoginLdapSettings);
			} catch (ConfigurationException | IOException e) {
				errorMsgs.add(e.getMessage());
			}
		}
		if (isValidLdapSettings) {
			importResDTO.setCode(HttpStatus.OK.value());
			importResDTO.setMessageKey("successMessage");
			importResDTO.setErrorMessages(Collections.emptyList());
			importResDTO.setStatus(HttpStatus.OK.toString());
			importResponseMap.put("ldapsettings", importResDTO);
		} else if (!errorMsgs.isEmpty()) {
			importResDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			importResDTO.setMessageKey("errorMessage");
			importResDTO.setErrorMessages(errorMsgs);
			importResDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			importResponseMap.put("ldapsettings", importResDTO);
			return importResponseMap;
		} else {
			importResDTO.setCode(HttpStatus.ACCEPTED.value());
			importResDTO.setMessageKey("partialSuccessMessage");
			importResDTO.setErrorMessages(errorMsgs);
			importResDTO.setStatus(HttpStatus.ACCEPTED.toString());
			importResponseMap.put("ldapsettings", importResDTO);
		}
		return importResponseMap;
	}
	/**
	 * Reads the properties file at a path relative to the working directory, overwrites the six
	 * ldap.* keys below and writes the file back, keeping any other keys.
	 */
	public void updateLdapSettings(ApLoginLdapSettings ldapSettings) throws IOException, ConfigurationException {
		String configFile = "./lda-properties/ldap.properties";
		PropertiesConfiguration props = APFileUtils.readProperties(configFile);
		props.setProperty("ldap.dn", ldapSettings.getDn());
		props.setProperty("ldap.url", ldapSettings.getLdapUrl());
		props.setProperty("ldap.password", ldapSettings.getLdapPassword());
		props.setProperty("ldap.provider", ldapSettings.getLdapProvider());
		props.setProperty("ldap.search.filter", ldapSettings.getSearchFilter());
		props.setProperty("ldap.username", ldapSettings.getLdapUsername());
		APFileUtils.writeProperties(props, configFile);
	}

	/**
	 * Looks up a localized message; on any exception it logs the error and returns the key, so
	 * despite its throws clause it never throws.
	 */
	private String getLocalizedMessage(String key, String subCategory, String locale, Object... messageArgs)
			throws BaseException {
		String message = key;
		try {
			message = localizedMessagesService.getLocalizedMessage(key, subCategory, locale, messageArgs);
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
			message = key;
		}
		return message;
	}

	/**
	 * Setter injection for the image server service that both media server import paths use.
	 */
	@Autowired
	public void setService(IImageServerService service) {
		this.imageservice = service;
	}
	/**
	 * @param customUserDetailsService
	 *            the customUserDetailsService to set
	 */
	@Autowired
	@Lazy
	public void setLoginCustomUserDetailsService(ApLoginCustomUserDetailsService customUserDetailsService) {
		// Resolved through a lazy proxy, so the real bean is first looked up when
		// saveUserPreferance asks for the logged-in user id.
		this.customUserDetailsService = customUserDetailsService;
	}

	/**
	 * @param loginUserPreferenceService
	 *            the loginUserPreferenceService to set
	 */
	@Autowired
	@Lazy
	public void setLoginUserPreferenceService(IApLoginUserPreferencesService loginUserPreferenceService) {
		this.loginUserPreferenceService = loginUserPreferenceService;
	}

	@Autowired
	public void setIntegratedAppServerService(IIntegratedAppService integratedAppServerService) {
		this.integratAppService = integratedAppServerService;
	}

	/*
	 *evaluate final response
	 */
	public ImportResponseDTO evaluateResponse(Map<String, ImportResponseDTO> responseMap, final String locale) throws BaseException
	{
		
		// A JsonFileException entry means the file never reached the import steps, so the overall
		// result is failure at once.
		if(responseMap.containsKey("JsonFileException"))
		{
			ImportResponseDTO responseDTO = new ImportResponseDTO();
			responseDTO.setCode(HttpStatus.PRECONDITION_FAILED.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_IMPORT_FAILED","backup-restore", locale);
			// The localized text, not a key, is stored as the message key.
			responseDTO.setMessageKey(localizedMessage);
			responseDTO.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			// The overall result is also stored in the caller's map under overAllImportStatus, so
			// calling this method again would count that entry too.
			responseMap.put("overAllImportStatus", responseDTO);
			return responseDTO;
		}
		// Counts entries by code; an empty map has 0 OK out of 0 entries and reports success. All
		// OK gives OK, and all PRECONDITION_FAILED gives PRECONDITION_FAILED. All CONFLICT is
		// reported as PRECONDITION_FAILED with CONFIGURATION_ALREADY_IMPORTED, and a mix of only
		// those two codes is also PRECONDITION_FAILED. Any other code makes the whole import
		// PARTIAL_CONTENT: {shifts: 200, systems: 409, mediaservers: 206} gives PARTIAL_CONTENT.
		int successResCode = 0;
		int failureResCode = 0;
		int conflictResCode = 0;
		ImportResponseDTO partialResDto = new ImportResponseDTO();
		for(Map.Entry<String, ImportResponseDTO> res : responseMap.entrySet())
		{
			ImportResponseDTO tempDto = new ImportResponseDTO();
			tempDto = res.getValue();
			if(tempDto.getCode() == HttpStatus.OK.value())
			{
				successResCode++;
			}
			else if(tempDto.getCode() == HttpStatus.PRECONDITION_FAILED.value())
			{
				failureResCode++;
			}
			else if(tempDto.getCode() == HttpStatus.CONFLICT.value())
			{
				conflictResCode++;
			}
		}
		if(successResCode == responseMap.size())
		{
			ImportResponseDTO successResDTO = new ImportResponseDTO();
			successResDTO.setCode(HttpStatus.OK.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_IMPORTED_SUCCESSFULLY","backup-restore", locale);
			successResDTO.setMessageKey(localizedMessage);
			successResDTO.setStatus(HttpStatus.OK.toString());
			responseMap.put("overAllImportStatus", successResDTO);
			return successResDTO;
		}
		else if(failureResCode == responseMap.size())
		{
			ImportResponseDTO failureResDto = new ImportResponseDTO();
			failureResDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_IMPORT_FAILED","backup-restore", locale);
			failureResDto.setMessageKey(localizedMessage);
			failureResDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseMap.put("overAllImportStatus", failureResDto);
			return failureResDto;
		}
		else if(conflictResCode == responseMap.size())
		{
			ImportResponseDTO conflictResDto = new ImportResponseDTO();
			conflictResDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_ALREADY_IMPORTED","backup-restore", locale);
			conflictResDto.setMessageKey(localizedMessage);
			conflictResDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseMap.put("overAllImportStatus", conflictResDto);
			return conflictResDto;
		}
		else if(failureResCode + conflictResCode == responseMap.size())
		{
			ImportResponseDTO conflictResDto = new ImportResponseDTO();
			conflictResDto.setCode(HttpStatus.PRECONDITION_FAILED.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_IMPORT_CONFLICTED_AND_FAILED","backup-restore", locale);
			conflictResDto.setMessageKey(localizedMessage);
			conflictResDto.setStatus(HttpStatus.PRECONDITION_FAILED.toString());
			responseMap.put("overAllImportStatus", conflictResDto);
			return conflictResDto;
		}
		else
		{
			partialResDto.setCode(HttpStatus.PARTIAL_CONTENT.value());
			String localizedMessage = getLocalizedMessage("CONFIGURATION_PARTIALLY_IMPORTED","backup-restore", locale);
			partialResDto.setMessageKey(localizedMessage);
			partialResDto.setStatus(HttpStatus.PARTIAL_CONTENT.toString());
			responseMap.put("overAllImportStatus", partialResDto);
			return partialResDto;
		}
	}
}

/*
 * Manages one facility's software settings and the shared unit-and-time configuration. init fills
 * the injected UnitAndTimeConfig from facility "1"'s userSettings (time format and unit system),
 * or with metric-millimetre defaults when none exist. getSoftwareSettings turns the stored
 * categories into localized DTOs, refreshing database usage and log-file values from disk along
 * the way. updateSoftwareSetting checks a new value against the setting's update permission,
 * accepted values, data type and validations, then writes log properties locally and to two remote
 * services, persists, refreshes caches and may prune Influx data. savePreviousSetting and
 * undoSoftwareSetting store and restore a value through the undo service.
 */
package com.galrivio.ilcore.service;

import com.jcabi.aspects.Loggable;
import com.galrivio.ap.components.license.APLicense;
import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.model.ApLoginSettings;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginDataIntegrityViolationException;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidAttributeValueException;
import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.DataStoreException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.ap.globalformat.core.APUnitConverter;
import com.galrivio.ap.globalformat.model.DistanceUnit;
import com.galrivio.ap.globalformat.model.SpeedUnit;
import com.galrivio.ap.globalformat.model.TimeFormatEnum;
import com.galrivio.ap.globalformat.model.VolumeUnit;
import com.galrivio.ap.globalformat.model.WeightUnit;
import com.galrivio.ap.services.settings.service.AboutInfoService;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.ISettingConfig;
import com.galrivio.il.commons.dao.entity.config.IValidationConfig;
import com.galrivio.il.commons.model.global.GuestSettingDTO;
import com.galrivio.il.commons.model.global.SettingCategoryDTO;
import com.galrivio.il.commons.model.global.SettingDTO;
import com.galrivio.il.commons.model.global.SettingPayloadDTO;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;
import com.galrivio.il.commons.service.IPropertiesService;
import com.galrivio.il.commons.type.UnitType;
import com.galrivio.il.commons.util.AngleUnit;
import com.galrivio.il.commons.util.CommonConstants;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.entity.hibernate.config.SettingsConfig;
import com.galrivio.ilcore.service.config.IFacilityConfigService;
import com.galrivio.ilcore.service.config.IGuestSettingCache;
import com.galrivio.ilcore.util.convertor.SettingConvertor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestOperations;

/**
 * Spring bean whose uatConfig field is the same shared instance other components receive from
 * getUatConfig, so every change init makes is visible to them at once.
 */
@Component
public class SoftwareSettingsService implements ISoftwareSettingsService {

	public static final Logger LOG = LoggerFactory.getLogger(SoftwareSettingsService.class);
	private static final String INSTALLER_CONFIGURATION_FILE = "installation.conf";
	/**
	 * Property key looked up in the validated configuration file by getDatabaseUsage to find the
	 * database directory.
	 */
	private static final String DB_LOCATION_KEY = "datastore.dir";

	/**
	 * Injected through setSettingConvertor rather than by field injection; used by
	 * getSoftwareSettings to build each SettingDTO.
	 */
	private SettingConvertor settingConvertor;

	/**
	 * Path segment placed between a remote service's base URL and "/property/<key>/<value>" when
	 * pushing log properties.
	 */
	private static final String API_V1_PATH = "/fa/api/v1";
	/**
	 * Upper bound for the shift.length property; getMaxShiftDuration rejects 8 or more but accepts
	 * 7.
	 */
	private static final int MAX_SHIFTDURATION_ALLOWED = 7;

	@Autowired
	IFacilityConfigService facilityConfigService;

	@Autowired
	IPropertiesService service;

	@Autowired
	private IApLoginSettingsService settingService;

	/**
	 * Shared, mutable unit and time configuration; init and its helpers write into it field by
	 * field.
	 */
	@Autowired
	private UnitAndTimeConfig uatConfig;

	@Autowired
	INotifierService notifierService;

	@Autowired
	RestOperations restOperations;

	@Autowired
	IServicesProperties config;

	@Autowired
	private ILocalizedMessagesService localizedMessagesService;

	@Autowired
	IUndoService undoService;

	@Autowired
	private ILicenseService licenseService;

	@Autowired
	private APLicense apLicense;

	@Autowired
	IGuestSettingCache guestSettingCache;

	@Autowired
	private InfluxDBClientService bipInfluxDBClientService;

	/**
	 * Shift length read from the shift.length property; getMaxShiftDuration treats it as days.
	 */
	@Value("${shift.length}")
	private int maxLengthofShift;

	/**
	 * Measurement-to-bucket map parsed from a SpEL map literal in the influx.measurement.bucket
	 * property; deleteOldInfluxData replaces this field with a widened copy.
	 */
	@Value("#{${influx.measurement.bucket}}")
	private Map<String, String> influxMeasurementBucketMap;

	@Override
	public UnitAndTimeConfig getUatConfig() {
		// Returns the live instance, not a snapshot, so later init calls change what callers
		// already hold.
		return uatConfig;
	}

	@Autowired
	AboutInfoService aboutInfoService;

	@Override
	public void init() {

		// Locking on the shared config keeps a concurrent init from mixing unit fields from two
		// different unit systems.
		synchronized (uatConfig) {
			try {

				// Facility "1" is fetched up to three times here; a null service, a null config or
				// null settings all fall back to defaults.
				if (facilityConfigService == null || facilityConfigService.getFacilityConfig("1") == null
						|| facilityConfigService.getFacilityConfig("1").getSettings() == null) {
					setDefaultSettings();
				} else {
					IFacilityConfig facilityConfiguration = facilityConfigService.getFacilityConfig("1");
					Map<String, Map<String, ISettingConfig>> settings = facilityConfiguration.getSettings();
					// Only the userSettings category is read; with no timeFormat or unitSystem
					// entry, uatConfig keeps whatever values it already had.
					processInitialSettings(settings);
				}
			} catch (BaseException e) {
				// A BaseException from the config service is logged only at debug and trace level,
				// and uatConfig stays unchanged.
				if (LOG.isDebugEnabled()) {
					LOG.debug("Error in getting default facility configuration 1");
				}
				LOG.trace(e.getMessage(), e);
			}
		}

	}

	/**
	 * Same values as setMetricMMSettings plus ISO 24-hour time; the unit-system helpers never set
	 * time format.
	 */
	private void setDefaultSettings() {
		uatConfig.setDistanceUnit(DistanceUnit.DISTANCE_MILLIMETER);
		uatConfig.setSpeedUnit(SpeedUnit.SPEED_METER_PER_SEC);
		uatConfig.setWeightUnit(WeightUnit.WEIGHT_KILOGRAM);
		uatConfig.setTimeFormat(TimeFormatEnum.ISO_24_HOUR);
		uatConfig.setUnitType(UnitType.METRIC_MM);
		uatConfig.setAngleUnit(AngleUnit.DEGREE);
		uatConfig.setVolumeUnit(VolumeUnit.VOLUME_MM3);
	}

	private void processInitialSettings(Map<String, Map<String, ISettingConfig>> settings) {
		if (settings.containsKey("userSettings")) {
			Map<String, ISettingConfig> userSettings = settings.get("userSettings");
			processUserSettings(userSettings);
		}
	}

	private void processUserSettings(Map<String, ISettingConfig> userSettings) {

		if (userSettings != null) {
			// Time format and unit system are applied independently, so a stored unit system with
			// no stored time format keeps the previous time format.
			if (userSettings.containsKey("timeFormat")) {
				ISettingConfig timeFormat = userSettings.get("timeFormat");
				processTimeFormat(timeFormat);
			}
			if (userSettings.containsKey("unitSystem")) {
				ISettingConfig unitSetting = userSettings.get("unitSystem");
				processUnitSetting(unitSetting);
			}
		}
	}

	private void processTimeFormat(ISettingConfig timeFormat) {
		if (timeFormat != null && !StringUtils.isEmpty(timeFormat.getValue())) {
			// The stored string must be an exact TimeFormatEnum constant name; any other non-empty
			// text makes valueOf throw IllegalArgumentException, which init does not catch.
			uatConfig.setTimeFormat(TimeFormatEnum.valueOf(timeFormat.getValue()));
		}
	}

	private void processUnitSetting(ISettingConfig unitSetting) {
		if (unitSetting != null && !StringUtils.isEmpty(unitSetting.getValue())) {
			// Same rule as the time format: the value must name a UnitType constant exactly, and a
			// null or empty value leaves units untouched.
			switch (UnitType.valueOf(unitSetting.getValue())) {
			case METRIC_MM:
				setMetricMMSettings();
				break;
			case METRIC_CM:
				setMetricCMSettings();
				break;
			case IMPERIAL:
				setImperialSettings();
				break;
			default:
				// Reached only for a UnitType constant that has no branch above.
				LOG.error("didn't find matching unit configuration!");
			}
		}
	}

	/**
	 * Angle stays in degrees for every unit system; only distance, speed, weight, volume and the
	 * type itself change.
	 */
	private void setMetricMMSettings() {
		uatConfig.setDistanceUnit(DistanceUnit.DISTANCE_MILLIMETER);
		uatConfig.setSpeedUnit(SpeedUnit.SPEED_METER_PER_SEC);
		uatConfig.setWeightUnit(WeightUnit.WEIGHT_KILOGRAM);
		uatConfig.setUnitType(UnitType.METRIC_MM);
		uatConfig.setAngleUnit(AngleUnit.DEGREE);
		uatConfig.setVolumeUnit(VolumeUnit.VOLUME_MM3);
	}

	private void setMetricCMSettings() {
		uatConfig.setDistanceUnit(DistanceUnit.DISTANCE_CENTIMETER);
		uatConfig.setSpeedUnit(SpeedUnit.SPEED_CENTIMETER_PER_SEC);
		uatConfig.setWeightUnit(WeightUnit.WEIGHT_KILOGRAM);
		uatConfig.setUnitType(UnitType.METRIC_CM);
		uatConfig.setAngleUnit(AngleUnit.DEGREE);
		uatConfig.setVolumeUnit(VolumeUnit.VOLUME_CM3);
	}

	/**
	 * Imperial pairs inches for distance with feet per minute for speed, and pounds with cubic
	 * inches.
	 */
	private void setImperialSettings() {
		uatConfig.setDistanceUnit(DistanceUnit.DISTANCE_INCH);
		uatConfig.setSpeedUnit(SpeedUnit.SPEED_FEET_PER_MIN);
		uatConfig.setWeightUnit(WeightUnit.WEIGHT_POUND);
		uatConfig.setUnitType(UnitType.IMPERIAL);
		uatConfig.setAngleUnit(AngleUnit.DEGREE);
		uatConfig.setVolumeUnit(VolumeUnit.VOLUME_INCH3);
	}

	@Override
	public List<SettingCategoryDTO> getSoftwareSettings(String facilityId, String locale) throws BaseException {
		// The facility id is passed straight through; a missing config or a config without
		// settings yields an empty list instead of an exception.
		IFacilityConfig facilityConfig = facilityConfigService.getFacilityConfig(facilityId);

		if (facilityConfig != null && facilityConfig.getSettings() != null) {
			Map<String, Map<String, ISettingConfig>> udtSettings = facilityConfig.getSettings();
			List<SettingCategoryDTO> categories = new ArrayList<>();
			// Without labels the codes stand in for them.
			Map<String, String> localizedLabels = Optional.ofNullable(this.localizedMessagesService.getLocalizedLabelsMap("facility", locale))
					.orElse(Collections.emptyMap());
			if (localizedLabels.isEmpty()) {
				LOG.error("No localized message for software setting labels in i18n module");
			}

			// Mutable flag that can be set from within the lambda
			StringBuilder updateDbUsage = new StringBuilder(5).append(false);
			// The builder holds the text "false" or "true" so the lambda can flip it; it is
			// compared as a string after the loop.
			udtSettings.forEach((String categoryCode, Map<String, ISettingConfig> settingMap) -> {

				SettingCategoryDTO category = new SettingCategoryDTO();
				category.setCode(categoryCode);
				// Falls back to the code when the label is missing or empty; for example, with no
				// "databaseSettings" entry, the category label is "databaseSettings".
				String labelValue = localizedLabels.get(categoryCode) != null && !localizedLabels.get(categoryCode).isEmpty() ? localizedLabels.get(categoryCode) : categoryCode;
				category.setLabel(labelValue);
				List<SettingDTO> settings = new ArrayList<>();
				for (ISettingConfig settingConfig : settingMap.values()) {
					// Database usage is calculated on each request instead of being read from the config
					if (category.getCode().equals("databaseSettings") && (settingConfig.getCode().equals("databaseUsage"))) {
						// The refreshed usage string, or "--" on failure, is written into the
						// stored setting object itself, so it reaches the database if the config
						// is saved below.
						String dbUsage = getDatabaseUsage();
						if (dbUsage != null) {
							settingConfig.setValue(dbUsage);
						} else {
							settingConfig.setValue("--");
						}
						// Resetting the length before appending replaces "false" with "true"
						// instead of producing "falsetrue".
						updateDbUsage.setLength(0);
						updateDbUsage.append(true);
					}
					
					// Read the current values of LOGS_HOME and LOGS_TTL from the log config file
					if (category.getCode().equals("logFileSettings")) {
						// Values read from the log config file also overwrite the stored objects,
						// but they are persisted only when a databaseUsage setting set the flag in
						// this same call.
						getLogFileSettings(settingConfig);
					}
					
					SettingDTO settingDTO = settingConvertor.convert(categoryCode, settingConfig, localizedLabels);
					// The three retention settings get a localized days unit appended to their
					// display label; the payload code is left untouched.
					if (category.getCode().equals("logFileSettings") && (settingConfig.getCode().equals("logsRetention"))) {
						processSettingPayload(settingDTO, localizedLabels);
					} else if (category.getCode().equals("databaseSettings") && (settingConfig.getCode().equals("aggregatedDataRetention"))) {
						processSettingPayload(settingDTO, localizedLabels);
					} else if (category.getCode().equals("databaseSettings") && (settingConfig.getCode().equals("dataRetention"))) {
						processSettingPayload(settingDTO, localizedLabels);
					}
					settings.add(settingDTO);
				}

				category.setSettings(settings);
				categories.add(category);

			});

			// Saving happens once after all categories are built, and only when database usage was
			// recalculated.
			if ("true".equalsIgnoreCase(updateDbUsage.toString())) {
				facilityConfigService.saveFacilityConfig(facilityConfig);
			}

			return categories;
		} else {
			return Collections.emptyList();
		}

	}

	/**
	 * Appends a space and the daysLabel text to the payload label; for example "30" with daysLabel
	 * "days" becomes "30 days", and without a translation it becomes "30 daysLabel". The DTO must
	 * already carry a payload, since its label is read directly.
	 */
	private void processSettingPayload(SettingDTO settingDTO, Map<String, String> localizedLabels) {
		SettingPayloadDTO settingPayload = settingDTO.getValue();
		String labelValue = settingPayload.getLabel();
		String labelUnit = localizedLabels.containsKey("daysLabel") ? localizedLabels.get("daysLabel") : "daysLabel";
		String label = labelValue + " " + labelUnit;
		settingPayload.setLabel(label);
		settingDTO.setValue(settingPayload);
	}

	
	// Read the current values of LOGS_HOME and LOGS_TTL from the log config file
	private void getLogFileSettings(ISettingConfig settingConfig) {
		// Only logFileLocation and logsRetention are read from the file; for other codes value
		// stays null and the setting is left as stored.
		String value = null;

		try {
			
			if (settingConfig.getCode().equals("logFileLocation")) {
				value = getPropertyFromLogFile(CommonConstants.SERVICES_LOG_CONFIG_FILE, "logFileSettings",
						"logFileLocation");
			} else if (settingConfig.getCode().equals("logsRetention")) {
				value = getPropertyFromLogFile(CommonConstants.SERVICES_LOG_CONFIG_FILE, "logFileSettings", "logsRetention");
			}
			// A null result from the file keeps the stored value instead of clearing it.
			if (value != null) {
				settingConfig.setValue(value);
			}
		} catch (IOException | IllegalArgumentException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Error in reading log config file location from properties file", e);
			}
		}

	}

	
	public String getPropertyFromLogFile(String fileName, String categoryCode, String settingCode) throws IOException {
		String value = null;
		// Any category other than logFileSettings returns null without touching the file.
		if (categoryCode.equals("logFileSettings")) {

			String propertyName = null;
			// Maps setting codes to file properties: logsRetention to LOGS_TTL and logFileLocation
			// to LOGS_HOME, the same mapping updateLogConfig uses for writes.
			if (settingCode.equals("logsRetention")) {
				propertyName = "LOGS_TTL";
			} else if (settingCode.equals("logFileLocation")) {
				propertyName = "LOGS_HOME";
			}
			value = service.getPropertyInFile(fileName, propertyName);

		}
		return value;

	}

	
	public Map<String, String> getObjectShape() throws IOException {

		// Default used when there is no license, the key is not valid, or the features lack a
		// non-empty OBJECT_SHAPE.
		String objectShape = "cuboid";
		LicenseDTO license = licenseService.getLicenseInstance();
		if (license != null && license.isHasValidKey()) {
			JSONObject features = apLicense.featuresAsJSON();
			if (features != null && features.has("OBJECT_SHAPE") && !StringUtils.isEmpty(features.getString("OBJECT_SHAPE"))) {
				objectShape = features.getString("OBJECT_SHAPE");
			}
		}

		// Returned as a one-entry map keyed "objectShape".
		Map<String, String> objectShapeMap = new HashMap<>();
		objectShapeMap.put("objectShape", objectShape);
		return objectShapeMap;
	}

	public Map<String, Integer> getMaxShiftDuration() throws ParameterValidationException {
		Map<String, Integer> maxShiftDuration = new HashMap<>();

		// Only the upper bound is checked; zero or negative lengths pass through unchanged. For
		// example, a shift.length of 10 throws, while 7 returns {"maxLengthofShift": 7}.
		if (maxLengthofShift > MAX_SHIFTDURATION_ALLOWED) {
			LOG.error("Maximum length of a shift cant be more than " + MAX_SHIFTDURATION_ALLOWED + " days");
			throw new ParameterValidationException(
					"Maximum length of a shift cant be more than " + MAX_SHIFTDURATION_ALLOWED + " days. Please change the value in property file.");
		}

		maxShiftDuration.put("maxLengthofShift", maxLengthofShift);
		return maxShiftDuration;

	}

	/**
	 * Builds a display string of database size and its share of the disk, or returns null on any
	 * caught failure; getSoftwareSettings shows "--" in that case.
	 */
	String getDatabaseUsage() {
		Path configFilePath = aboutInfoService.getValidatedConfigFilePath();

		try {
			// 1. find DB directory
			String dbLocation = APFileUtils.readPropertyFromFile(configFilePath.toString(), DB_LOCATION_KEY);

			// Both asserts throw IllegalArgumentException, which the catch below turns into a null
			// return.
			Assert.notNull(dbLocation, "Location of database read as null. Please check configuration file");
			Assert.hasText(dbLocation, "Location of database read as empty. Please check configuration file");

			// 2. find DB directory size
			long dbUsage = APFileUtils.getSizeOfDirectory(dbLocation);

			// 3.calculate percentage of DB usage out of total disk space
			long totalSpace = APFileUtils.getTotalSpace(dbLocation);
			// A zero total space gives 0 instead of dividing by zero. Example: 5 GB used on a 500
			// GB disk gives 0.01, and then 1.0 after multiplying by 100.
			double percentDiskUSage = (totalSpace != 0) ? ((double) dbUsage / totalSpace) : 0;

			//3.1 Rounding percentage upto 2 decimal point
			double value = APUnitConverter.roundingValue((percentDiskUSage * 100), 2);
			
			// 4. Format the size for display
			String dbSizeFormatted = APFileUtils.formatBytesForDisplay(dbUsage, false);

			//5. Label DB usage with % of disk space used 
			Assert.notNull(dbSizeFormatted, "SoftwareSettingsService.getDatabaseUsage(): Database Size is null");
			// Backslashes in the root are replaced by the word "drive"; for example a root of
			// "C:\" is shown as "C:drive".
			String label = dbSizeFormatted + "(" + (value) + "% of " + APFileUtils.getRootFromFilePath(dbLocation).replace("\\", "drive") + ")";

			if (LOG.isDebugEnabled()) {
				LOG.debug("DB directory {} , DB usage {} ", dbLocation, label);
			}

			return label;
		} catch (IllegalStateException | IllegalArgumentException | IOException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("Cannot calculate DB usage due to exception. ", e);
			}
			return null;
		}
	}

	/**
	 * @param settingConvertor
	 *            the settingConvertor to set
	 */
	@Autowired
	public void setSettingConvertor(SettingConvertor settingConvertor) {
		// Setter injection fills the field used by getSoftwareSettings.
		this.settingConvertor = settingConvertor;
	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void savePreviousSetting(String facilityId, String categoryCode, String settingCode) throws BaseException {

		// Each missing level (facility, category, setting) raises its own
		// ResourceNotFoundException before anything is stored.
		IFacilityConfig facility = facilityConfigService.getFacilityConfig(facilityId);
		if (facility == null) {
			throw new ResourceNotFoundException("Cound not retrieve the default facility configuration");
		} else {
			Map<String, Map<String, ISettingConfig>> categorySettings = facility.getSettings();
			if (categorySettings == null || categorySettings.isEmpty() || !categorySettings.containsKey(categoryCode)) {
				throw new ResourceNotFoundException("Could not find setting category " + categoryCode);
			} else {
				Map<String, ISettingConfig> settings = categorySettings.get(categoryCode);

				if (settings == null || settings.isEmpty() || !settings.containsKey(settingCode)) {
					throw new ResourceNotFoundException("Could not find the setting " + settingCode + " within the category " + categoryCode);
				} else {
					ISettingConfig settingConfig = settings.get(settingCode);
					try {
						// Stores the current setting object under the "settings" type and the
						// facility id, which is exactly what undoSoftwareSetting reads back; any
						// failure becomes a DataStoreException.
						undoService.saveObject("settings", settingConfig, facilityId, null);
					} catch (Exception ex) {
						throw new DataStoreException("Could not save previous setting for undo", ex);
					}
				}
			}
		}
	}

	@Override
	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void updateSoftwareSetting(String facilityId, String categoryCode, String settingCode, String value) throws BaseException {

		// Steps run in a fixed order: look up, permission, accepted values, data type,
		// validations, log files, persist, caches, Influx pruning. A failure at any step stops the
		// later ones.
		IFacilityConfig facility = facilityConfigService.getFacilityConfig(facilityId);
		if (facility == null) {
			throw new ResourceNotFoundException("Cound not retrieve the default facility configuration");
		} else {
			Map<String, Map<String, ISettingConfig>> categorySettings = facility.getSettings();
			if (categorySettings == null || categorySettings.isEmpty() || !categorySettings.containsKey(categoryCode)) {
				throw new ResourceNotFoundException("Could not find setting category " + categoryCode);
			} else {
				Map<String, ISettingConfig> settings = categorySettings.get(categoryCode);

				if (settings == null || settings.isEmpty() || !settings.containsKey(settingCode)) {
					throw new ResourceNotFoundException("Could not find the setting " + settingCode + " within the category " + categoryCode);
				} else {
					ISettingConfig scfg = settings.get(settingCode);

					// Covers a key that is present but mapped to null, which containsKey above
					// does not exclude.
					if (scfg == null) {
						throw new ResourceNotFoundException("Could not find the setting " + settingCode + " within the category " + categoryCode);
					}

					// The action map must contain "update" mapped to Boolean true; a missing map,
					// a missing key or false all reject the change.
					if (scfg.getAction() == null || !scfg.getAction().containsKey("update") || !((Boolean) scfg.getAction().get("update")).booleanValue()) {
						throw new ParameterValidationException("Update operation not allowed for setting " + settingCode);
					} else {
						// A null or empty accepted-values list allows any value; otherwise the
						// value must match an entry exactly.
						if (scfg.getAcceptedValues() != null && !scfg.getAcceptedValues().isEmpty() && !scfg.getAcceptedValues().contains(value)) {
							throw new ParameterValidationException("The new value is not an accepted value, could not update the setting");
						}

						checkDataType(value, scfg.getDataType());

						processValidations(value, scfg);

						// Runs before the value is persisted, so a remote failure leaves the
						// stored value unchanged even though the local log file may already hold
						// the new one.
						updateLogConfig(categoryCode, settingCode, value);

						// Persist the updated value
						scfg.setValue(value);
						facilityConfigService.saveFacilityConfig(facility);

						// Runs after saving, so init rereads the already persisted userSettings.
						updateCaches(categoryCode, settingCode);

						// Only aggregatedDataRetention triggers pruning; dataRetention is handled
						// by updateCaches instead.
						if ("databaseSettings".equalsIgnoreCase(categoryCode) && "aggregatedDataRetention".equalsIgnoreCase(settingCode)) {
							deleteOldInfluxData();
						}

					}

				}
			}
		}
	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void undoSoftwareSetting(String facilityId, String categoryCode, String settingCode) throws BaseException {

		// Takes the first entry of the undo response; an empty or null response fails inside the
		// try and ends as a ResourceNotFoundException below.
		Map<Short, Object> response = null;
		ISettingConfig prevSetting = null;
		try {
			response = undoService.getObject("settings", SettingsConfig.class, facilityId, null);

			prevSetting = (ISettingConfig) response.values().iterator().next();
		} catch (Exception ex) {
			// Tolerate the failure; a missing previous setting is reported below
			LOG.warn("Error getting previous object, exception={}", ex.getMessage(), ex);
		}

		// Any retrieval failure is only logged, so callers see the same not-found error whether
		// the store failed or held nothing.
		if (prevSetting == null) {
			throw new ResourceNotFoundException("could not found the setting from undo history");
		}

		String prevValue = prevSetting.getValue();

		// Goes through the full update path, so the old value must still pass the current
		// permission, accepted-values and validation checks. The category and setting come from
		// the arguments, not from the stored object.
		updateSoftwareSetting(facilityId, categoryCode, settingCode, prevValue);

		// The undo entry is removed only after the update succeeds, so a failed restore leaves it
		// available for another attempt.
		undoService.deleteObject(response.keySet().iterator().next());
	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void updateLogConfig(String categoryCode, String settingCode, String value) throws ConnectionFailureException {
		// Other categories are a no-op. Order is local file, then DACQ, then AAP; a failure
		// partway leaves the earlier targets already changed.
		if (categoryCode.equals("logFileSettings")) {

			String propertyName = null;
			if (settingCode.equals("logsRetention")) {
				propertyName = "LOGS_TTL";
			} else if (settingCode.equals("logFileLocation")) {
				propertyName = "LOGS_HOME";
			}
			try {
				service.updatePropertyInFile(CommonConstants.SERVICES_LOG_CONFIG_FILE, propertyName, value);
				// Propagate the new value to the remote applications
				updateDataAcquisitionAndControlLogConfig(propertyName, value);
				updateAnalyticsAndProcessingLogConfig(propertyName, value);
			} catch (Throwable e) {
				if (LOG.isWarnEnabled()) {
					LOG.warn("SoftwareSettingsService.updateSoftwareSetting: Failed to update the configuration files ", e);
				}
				throw new ConnectionFailureException("Failed to update the configuration files : " + e.getMessage());
			}

		}

	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void updateAnalyticsAndProcessingLogConfig(String key, String value) throws ConnectionFailureException {
		try {
			// The value appears both in the URL path and as the request body. For example, key
			// LOGS_TTL with value 30 produces a PUT to <aap url>/fa/api/v1/property/LOGS_TTL/30.
			String url = config.getAapUrl() + API_V1_PATH + "/property/" + key + "/" + value;
			if (LOG.isDebugEnabled()) {
				LOG.debug("SoftwareSettingsService: Calling the AAP Service : {}", url);
			}

			HttpEntity<String> entity = new HttpEntity<>(value);
			restOperations.put(url, entity);
		} catch (Throwable e) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Failed to update the Log Property " + key + " in AnalyticsAndProcessing applicaton " + e.getMessage(), e);
			}

			throw new ConnectionFailureException("Service Failure - Cannot update key " + key + "  in AnalyticsAndProcessing with given value " + value);
		}

	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	public void updateDataAcquisitionAndControlLogConfig(String key, String value) throws ConnectionFailureException {
		try {
			// Same request as the AAP call, sent to the DACQ base URL.
			String url = config.getDacqUrl() + API_V1_PATH + "/property/" + key + "/" + value;
			if (LOG.isDebugEnabled()) {
				LOG.debug("SoftwareSettingsService: Calling the DACQ Service : {}", url);
			}
			HttpEntity<String> entity = new HttpEntity<>(value);
			restOperations.put(url, entity);
		} catch (Throwable e) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Failed to update the Log Property " + key + " in DataAcquisitionAndControl applicaton" + e.getMessage(), e);
			}

			throw new ConnectionFailureException("Service Failure - Cannot update key " + key + "  in DACQ with given value " + value);
		}
	}

	@Loggable(value = Loggable.DEBUG, name = "profiler", skipResult = true, logThis = true, skipArgs = true)
	final void updateCaches(String categoryCode, String settingCode) {
		// A userSettings change reloads uatConfig through init; a databaseSettings change notifies
		// listeners only for dataRetention, and every other change refreshes nothing.
		if ("userSettings".equals(categoryCode)) {
			init();
		} else if ("databaseSettings".equals(categoryCode)) {
			if ("dataRetention".equals(settingCode)) {
				notifierService.notifyFacilityConfigurationChange();
			}
		}

	}

	/**
	 * Parses only to check the format: "3.5" fails for Integer, while "3.5" for Float passes. Any
	 * other dataType, including null, is accepted without a check.
	 */
	final void checkDataType(String value, String dataType) throws ParameterValidationException {

		try {

			if ("Integer".equalsIgnoreCase(dataType)) {
				Integer.parseInt(value);
			}

			if ("Float".equalsIgnoreCase(dataType)) {
				Float.parseFloat(value);
			}

		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Unable to parse the new value " + value + " into the required dataType of " + dataType, e);
		}

	}

	final void processValidations(String value, ISettingConfig scfg) throws ParameterValidationException {

		if (scfg.getValidations() != null && !scfg.getValidations().isEmpty()) {

			// Validations run in list order, and the first one that fails throws.
			for (IValidationConfig validation : scfg.getValidations()) {

				processValidation(value, validation, scfg.getDataType());
			}
		}

	}

	private void processValidation(String value, IValidationConfig validation, String dataType) throws ParameterValidationException {
		// The setting's dataType chooses how min and max are read; any type other than Integer,
		// Float or String skips all validations.
		if ("Integer".equalsIgnoreCase(dataType)) {
			processIntegerValidation(value, validation);
		} else if ("Float".equalsIgnoreCase(dataType)) {
			processFloatValidation(value, validation);
		} else if ("String".equalsIgnoreCase(dataType)) {
			processStringValidation(value, validation);
		}
	}

	private void processIntegerValidation(String value, IValidationConfig validation) throws ParameterValidationException {
		// For Integer settings, codes other than min and max (such as regex) are ignored.
		if ("min".equalsIgnoreCase(validation.getCode())) {
			checkIntegerMinValue(value, validation.getValue());
		} else if ("max".equalsIgnoreCase(validation.getCode())) {
			checkIntegerMaxValue(value, validation.getValue());
		}
	}

	private void checkIntegerMinValue(String value, String minValue) throws ParameterValidationException {
		try {
			// Bounds are inclusive: with min "10", "10" passes and "5" is rejected. A non-numeric
			// bound or value becomes a ParameterValidationException.
			if (Integer.parseInt(value) < Integer.parseInt(minValue)) {
				throw new ParameterValidationException("New value is less that acceptable min value of " + minValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert min value to an integer", e);
		}
	}

	private void checkIntegerMaxValue(String value, String maxValue) throws ParameterValidationException {

		try {

			// With max "100", "100" passes and "101" is rejected.
			if (Integer.parseInt(value) > Integer.parseInt(maxValue)) {
				throw new ParameterValidationException("New value is greater that acceptable max value of " + maxValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert max value to an integer", e);
		}

	}

	private void processFloatValidation(String value, IValidationConfig validation) throws ParameterValidationException {
		if ("min".equalsIgnoreCase(validation.getCode())) {
			checkFloatMinValue(value, validation.getValue());
		} else if ("max".equalsIgnoreCase(validation.getCode())) {
			checkFloatMaxValue(value, validation.getValue());
		}
	}

	private void checkFloatMinValue(String value, String minValue) throws ParameterValidationException {
		try {
			// Float bounds are inclusive too; with min "0.5", "0.4" is rejected.
			if (Float.parseFloat(value) < Float.parseFloat(minValue)) {
				throw new ParameterValidationException("New value is less that acceptable min value of " + minValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert min value to an float", e);
		}
	}

	private void checkFloatMaxValue(String value, String maxValue) throws ParameterValidationException {

		try {

			// With max "2.0", "2.5" is rejected and "2.0" passes.
			if (Float.parseFloat(value) > Float.parseFloat(maxValue)) {
				throw new ParameterValidationException("New value is greater that acceptable max value of " + maxValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert max value to an float", e);
		}

	}

	private void processStringValidation(String value, IValidationConfig validation) throws ParameterValidationException {
		// For String settings, min and max bound the character length, while regex constrains the
		// content.
		if ("min".equalsIgnoreCase(validation.getCode())) {
			checkStringMinValue(value, validation.getValue());
		} else if ("max".equalsIgnoreCase(validation.getCode())) {
			checkStringMaxValue(value, validation.getValue());
		} else if ("regex".equalsIgnoreCase(validation.getCode())) {
			checkStringRegex(value, validation.getValue());
		}
	}

	private void checkStringMinValue(String value, String minValue) throws ParameterValidationException {

		try {

			// With min "3", the value "ab" (length 2) is rejected; the empty string has length 0.
			if (value.length() < Integer.parseInt(minValue)) {
				throw new ParameterValidationException("New value length is less that acceptable min value of " + minValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert min value to an integer", e);
		}
	}

	private void checkStringMaxValue(String value, String maxValue) throws ParameterValidationException {

		try {
			// With max "5", "abcdef" (length 6) is rejected.
			if (value.length() > Integer.parseInt(maxValue)) {

				throw new ParameterValidationException("New value length is greater that acceptable max value of " + maxValue);
			}
		} catch (NumberFormatException e) {
			throw new ParameterValidationException("Failed to convert max value to an integer", e);
		}

	}

	private void checkStringRegex(String value, String regex) throws ParameterValidationException {
		// The pattern is compiled from configuration on each call; a malformed pattern throws
		// PatternSyntaxException rather than ParameterValidationException.
		Pattern pattern = Pattern.compile(regex);

		// matches() needs the whole value to match; with "[0-9]+", "12" passes and "12a" fails.
		if (!pattern.matcher(value).matches()) {
			throw new ParameterValidationException("Value " + value + " does not match the regex " + regex);
		}

	}

	@Override
	public List<GuestSettingDTO> getGuestUserSettings() throws BaseException, InvalidAttributeValueException {

		// A missing or empty "GuestSettings" entry yields an empty list; the cache is queried
		// twice.
		return ObjectUtils.isEmpty(guestSettingCache.getAllGuestSettings().get("GuestSettings")) ? Collections.emptyList()
				: guestSettingCache.getAllGuestSettings().get("GuestSettings");

	}

	@Override
	public void editGustUserSettings(String guestSettingsData) throws InvalidAttributeValueException, BaseException, ApLoginDataIntegrityViolationException {

		// The raw string is handed to the cache unchanged, and parsing and checks happen there.
		guestSettingCache.editGustUserSettings(guestSettingsData);

	}

	public void editIdleTimeout(String idelTimeout) throws InvalidAttributeValueException, ApLoginInvalidAttributeValueException {

		// Sends a one-entry list keyed idle_timeout; the value is passed as given, and any
		// checking is left to the login settings service.
		List<ApLoginSettings> settingsObjectList = new ArrayList<>();

		ApLoginSettings apLoginSettings = new ApLoginSettings();
		apLoginSettings.setKey("idle_timeout");
		apLoginSettings.setValue(idelTimeout);

		settingsObjectList.add(apLoginSettings);

		settingService.updateSettings(settingsObjectList);

	}
	
	/**
	 * Deletes old data from Influx DB based on the retention days configured for aggregatedDataRetention in the database settings.
	 */
	@Override
	public void deleteOldInfluxData() {
		
		// One-element array used as a mutable holder that the nested lambdas can assign to.
		String[] retentionDays = new String[1];
		retentionDays[0] = null;
		try {
			
			// Reads through the full listing for facility "1", so it may recalculate database
			// usage and save the config as a side effect.
			List<SettingCategoryDTO> swSettings = getSoftwareSettings("1", "en_US");
			
			if(swSettings != null) {
				
				swSettings.forEach(category -> {
					
					if(category.getCode().equalsIgnoreCase("databaseSettings") && category.getSettings() != null) {
						
						category.getSettings().forEach(setting -> {
							
							if(setting.getValue() != null && setting.getCode().equalsIgnoreCase("aggregatedDataRetention")) {
								
								// Takes the payload code rather than the label, which has had "
								// days" appended; if several settings match, the last one wins.
								retentionDays[0] = setting.getValue().getCode();
							}
						});
					}

				});
			}
			
			// The field is replaced by a mutable copy on each call, so the puts below never write
			// into the injected map; the panda entries then stay in the field for later calls.
			if(CollectionUtils.isEmpty(influxMeasurementBucketMap)) {
				
				influxMeasurementBucketMap = new HashMap<>();
				
			} else {
				
				influxMeasurementBucketMap = new HashMap<>(influxMeasurementBucketMap);
			}
			
			// The panda bucket is hardcoded
			String pandaBucketName = "panda";
			
			// These four measurements are mapped to the panda bucket, replacing any bucket the
			// property gave them.
			influxMeasurementBucketMap.put("PANDA-DATA", pandaBucketName);
			influxMeasurementBucketMap.put("HEARTBEAT-TIMESERIES", pandaBucketName);
			influxMeasurementBucketMap.put("STATE-MEASUREMENT", pandaBucketName);
			influxMeasurementBucketMap.put("STATE-TIMESERIES", pandaBucketName);
			
			// Nothing is deleted without a non-empty retention value. A non-numeric value makes
			// parseInt throw NumberFormatException, which the BaseException catch does not handle.
			if(influxMeasurementBucketMap != null && !influxMeasurementBucketMap.isEmpty() && retentionDays[0] != null && !retentionDays[0].isEmpty()) {
				influxMeasurementBucketMap.forEach((measurement, bucket) -> {
					if(measurement != null && bucket != null) {

						// Each measurement is pruned in its bucket using the same day count, for
						// example 30 for every pair.
						bipInfluxDBClientService.deleteOldInfluxData(bucket, measurement, Integer.parseInt(retentionDays[0]));
					}
				});
			}

		} catch (BaseException e) {
			// Failures from reading the settings are logged without a stack trace, and no deletion
			// is attempted.
			LOG.error("Exception occurred when trying to remove old influx data: {}", e.getMessage());
		}
	}

}

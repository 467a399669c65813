/*
 * Keeps the devices of one system configuration and the device types of a facility. Device changes
 * take a system configuration from the cache, validate the incoming DeviceDTO, hand the change to
 * IDeviceConfigService and then write the configuration back with saveSystemConfig. Undo
 * operations read the newest stored snapshot through getPreviousSystem, decrypt any stored FTP
 * password, replay the device through updateDevice or addNewDevice, and then drop the snapshot.
 * Device-type operations work on DeviceType entities through the repositories and save the
 * facility configuration; a type update also refreshes every cached system that uses the type.
 * Validation failures carry message keys that getLocalizedMessage turns into localized text,
 * falling back to the key itself.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.components.mediaserver.exception.MediaServerValidationException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.DataStoreException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceAlreadyExistException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.ap.global.exception.ValidationException;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IDeviceType;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeCloneDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.FacilityConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;
import com.galrivio.il.commons.model.global.config.v2.DeviceTypeDTOV2;
import com.galrivio.il.commons.util.CommonConstants;
import com.galrivio.ilcore.cache.SystemConfigurationCache;
import com.galrivio.ilcore.dao.entity.hibernate.config.Device;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceAttributes;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceStatistic;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemStatistic;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceAttributesRepository;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceRepository;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;
import com.galrivio.ilcore.dao.service.IDeviceConfigService;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.service.image.IImageServerSettingsService;
import com.galrivio.ilcore.util.ValidationUtil;
import com.galrivio.ilcore.util.convertor.DeviceConvertor;
import com.galrivio.ilcore.util.validators.ImageServerDeviceValidator;
import com.galrivio.ilcore.visualization.model.config.DeviceInfoDTO;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.platform.commons.PreconditionViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Service class for managing Devices.
 */
@Service
public class DeviceService extends BaseConfigService implements IDeviceService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceService.class);

    /**
     * DEVICE_ID and ERROR_MSG_NOT_CONFIGURED are joined around the ids to build not-found
     * messages, e.g. "the device id d7 is not configured in the system - 3".
     */
    private static final String DEVICE_ID = "the device id ";
    private static final String ERROR_MSG_NOT_CONFIGURED = " is not configured in the system - ";

    /**
     * Message keys resolved through getLocalizedMessage with the ipAddress or the validator's
     * arguments.
     */
    public static final String IP_ALREADY_ADDED_FOR_DEVICE = "IP_ALREADY_ADDED_FOR_DEVICE";
    public static final String DEVICE_FTP_USERNAME_PASSWORD_VALIDATION_ERROR = "DEVICE_FTP_USERNAME_PASSWORD_VALIDATION_ERROR";
    /**
     * createdBy value that marks a protected device type: updateDeviceType changes only its label,
     * deleteDeviceType refuses it, and getAllDeviceTypes reports it as a boolean flag; all three
     * compare ignoring case.
     */
    public static final String SCRIPT = "script";
    /**
     * Injected lazily, so Spring supplies a proxy and resolves the real bean when updateDevice
     * first calls it.
     */
    @Autowired
    @Lazy
    private IImageServerSettingsService imageServerSettingsService;

    @Autowired
    private IDeviceConfigService configService;

    @Autowired
    private FacilityService facilityService;

    @Autowired
    private IApLoginCustomUserDetailsService userDetailsService;

    @Autowired
    private ImageServerDeviceValidator imageServerDeviceValidator;

    @Autowired
    private IStatisticsConfigService statisticsService;

    @Autowired
    private IDeviceTypeRepository deviceTypeRepository;

    @Autowired
    private IDeviceRepository deviceRepository;

    @Autowired
    private IDeviceAttributesRepository deviceAttributesRepository;

    @Autowired
    private IDecryptionService decryptionService;

    /**
     * Set through setDeviceConvertor rather than field injection; it converts entities to DTOs and
     * extracts attribute codes from device-type DTOs.
     */
    private DeviceConvertor deviceConvertor;

    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    @Autowired
    private IDeviceTypeErrorTranslationService deviceTypeErrorTranslationService;

    /**
     * Used directly only by updateSystemConfigCache; the device operations reach the cache through
     * the inherited getSystemConfigCache().
     */
    @Autowired
    private SystemConfigurationCache systemConfigurationCache;

    @Autowired
    public void setDeviceConvertor(final DeviceConvertor deviceConvertor) {
        this.deviceConvertor = deviceConvertor;
    }

    /**
     * Read-only path: getSystemById is used rather than getSystemForModification, and each device
     * is converted with the flag false. Returns an empty set when the system is unknown or has no
     * device map.
     */
    @Override
    public Set<DeviceDTO> getDevices(final String facilityId, final String systemId, final String locale)
        throws BaseException {

        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemById(facilityId, systemId);
        final Set<DeviceDTO> devices = new HashSet<>();

        if (systemConfig != null && systemConfig.getDevices() != null) {
            systemConfig.getDevices()
                .forEach(
                    (deviceId, udtDevice) -> devices
                        .add(this.deviceConvertor.convert(udtDevice, systemConfig, false, locale)));
            // Group membership is filled in only after every device has been converted, so the
            // helper sees the complete set.
            this.addDeviceGroupTodeviceDTO(systemConfig, devices);
        }

        return devices;
    }

    @Override
    public Set<DeviceUIDTO> getDevicesForUI(final String facilityId, final String systemId, final String locale)
        throws BaseException {
        // The facility's device types for the locale are merged by the convertor with the devices
        // built by getDevicesBase, which converts with the flag true.
        final Map<String, DeviceTypeDTO> types = this.facilityService.getDeviceTypes(facilityId, locale);
        return this.deviceConvertor.convert(this.getDevicesBase(facilityId, systemId, locale), types.values());
    }

    /**
     * Returns true only when configService.addDevice finishes without a BaseException; such a
     * failure is logged and swallowed while the configuration is still saved. Validation errors
     * raised before that call propagate to the caller.
     */
    @Override
    public boolean addNewDevice(final String facilityId, final String systemId, final DeviceDTO device,
        String authorization, String locale)
        throws BaseException {
        boolean bridgeUpdated = false;
        // A null original password means any non-empty FTP password gets the full format checks in
        // validateDeviceFTPConfig.
        validateDevice(facilityId, device, null, locale);

        if (!StringUtils.isEmpty(device.getDeviceId())) {
            LOG.warn("Device Id Id cannot be customized & will be application generated. Ignoring the device id set by user.");
        }

        // The id is cleared so the configuration service assigns one. Because the id is now null,
        // validDeviceNumberUnique matches against every existing device: adding number 5 when
        // device "d1" already has "5" throws ResourceAlreadyExistException.
        device.setDeviceId(null);

        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemForModification(facilityId, systemId);

        if (systemConfig != null) {

            // Inherited check of the device's statistics against the statistics defined on this
            // system.
            validateStatistics(device.getStatistics(), systemConfig, locale);
            validDeviceNumberUnique(systemConfig, device);

            // In effect the request is rejected only when the IP is non-empty and isIpAdded finds
            // it already used in this system.
            String ipAddress = device.getIpAddress();
            if ((!StringUtils.isEmpty(ipAddress)) &&
                (StringUtils.isEmpty(ipAddress) || isIpAdded(ipAddress, systemConfig))) {

                final String localizedMsg = getLocalizedMessage(IP_ALREADY_ADDED_FOR_DEVICE, "bip-services",
                    locale, ipAddress);
                throw new ValidationException(localizedMsg);
            }
            // The bridge call mutates systemConfig; its failure is only logged, so the method
            // returns false instead of throwing.
            try {
                this.configService.addDevice(systemConfig, device, authorization);
                bridgeUpdated = true;
            } catch (BaseException ex) {
                LOG.error("Failure in Adding Device in Bridge (Maxwell Connect) : ", ex);
            }

            // The configuration is saved whether or not the bridge call succeeded.
            this.getSystemConfigCache().saveSystemConfig(systemConfig);

        } else {
            throw new ResourceNotFoundException("System Config is null");
        }
        return bridgeUpdated;

    }

    /**
     * The device id cannot change: oldDeviceId is required, and the DTO id must be empty or equal
     * to it. Old "d7" with DTO id "d8" throws; DTO id null is accepted and later set to "d7".
     */
    @Override
    public void updateDevice(final String facilityId, final String systemId, final DeviceDTO deviceDTO,
        final String oldDeviceId, String authorization, String locale)
        throws BaseException {

        if (StringUtils.isEmpty(oldDeviceId)) {
            throw new ParameterValidationException("Device Id must be not be null");
        } else if (!StringUtils.isEmpty(deviceDTO.getDeviceId())
            && !deviceDTO.getDeviceId().equals(oldDeviceId)) {
            throw new ParameterValidationException("Device Id is immutable and must match.");
        }

        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemForModification(facilityId, systemId);

        // The previous FTP user id is read before configService.updateDevice changes the device,
        // so imageServerSettingsService.updateDevices at the end receives the value as it was
        // before the update.
        String oldFtpUserId = Optional.ofNullable(systemConfig).map(sc ->
                        systemConfig.getDevices())
                .map(devices -> devices.get(oldDeviceId))
                .map(IDeviceConfig::getFtpUserId).orElse(null);

        if (systemConfig.getDevices() != null && systemConfig.getDevices().containsKey(oldDeviceId)) {

            IDeviceConfig originalDevice = systemConfig.getDevice(oldDeviceId);
            // The stored password is passed so that an unchanged password skips the format checks
            // in validateDeviceFTPConfig.
            String originalPassword = originalDevice.getFtpPassword();
            validateDevice(facilityId, deviceDTO, originalPassword, locale);

            // The id is set before the uniqueness and image-server checks so that both of them
            // recognise this device as itself.
            deviceDTO.setDeviceId(oldDeviceId);

            // Only devices listed among the system's image server devices go through
            // imageServerDeviceValidator; its MediaServerValidationException becomes a localized
            // ValidationException with the validator's message arguments.
            if (systemConfig.getImageServerDevices() != null
                && systemConfig.getImageServerDevices().stream()
                .anyMatch(d -> d.getDeviceId().equals(deviceDTO.getDeviceId()))) {
                try {
                    this.imageServerDeviceValidator.validateDevice(deviceDTO);
                } catch (MediaServerValidationException e) {
                    final String localizedMsg = getLocalizedMessage(DEVICE_FTP_USERNAME_PASSWORD_VALIDATION_ERROR,
                        "bip-services", locale, e.getMessageArgs());

                    throw new ValidationException(localizedMsg);
                }
            }

            // With the id set, the loop skips this device, so keeping its current number passes
            // while taking another device's number fails.
            validDeviceNumberUnique(systemConfig, deviceDTO);

            validateStatistics(deviceDTO.getStatistics(), systemConfig, locale);

            String ipAddress = deviceDTO.getIpAddress();
            if ((!StringUtils.isEmpty(ipAddress)) && (!ipAddress.trim().equals(originalDevice.getIpAddress())) &&
                (isIpAdded(ipAddress, systemConfig))) {
                final String localizedMsg = getLocalizedMessage(IP_ALREADY_ADDED_FOR_DEVICE, "bip-services",
                    locale, ipAddress);
                throw new ValidationException(localizedMsg);
            }
            // Order matters: the configuration service changes the entity, the cache stores it,
            // and only then are the image server settings updated from the saved system.
            this.configService.updateDevice(systemConfig, deviceDTO, authorization);
            this.getSystemConfigCache().saveSystemConfig(systemConfig);
            this.imageServerSettingsService.updateDevices(systemConfig, deviceDTO, oldFtpUserId);

        } else {
            throw new ResourceNotFoundException(
                DEVICE_ID + oldDeviceId + ERROR_MSG_NOT_CONFIGURED + systemId);
        }

    }

    /**
     * Device numbers are stored as strings and arrive as Integer, so they are compared through
     * toString: DTO number 12 matches a stored "12". The first other device with the same number
     * throws. This expects a non-null device map and a non-null DTO number, which validateDevice
     * has already checked.
     */
    private static void validDeviceNumberUnique(final ISystemConfig systemConfig, final DeviceDTO deviceDTO)
        throws ResourceAlreadyExistException {

        for (final IDeviceConfig device : systemConfig.getDevices().values()) {
            if (!device.getDeviceId().equals(deviceDTO.getDeviceId())
                && device.getDeviceNumber().equals(deviceDTO.getDeviceNumber().toString())) {
                throw new ResourceAlreadyExistException(
                    "a device with number " + deviceDTO.getDeviceNumber() + " already exist!");
            }
        }
    }

    /**
     * The configuration is saved in finally, so whatever the delete changed is written back even
     * when it throws; the exception still reaches the caller.
     */
    @Override
    public void deleteDevice(final String facilityId, final String systemId, final String deviceId,
        String authorization)
        throws BaseException {

        if (StringUtils.isEmpty(deviceId)) {
            throw new ParameterValidationException("Device Id must not be null");
        }

        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemForModification(facilityId, systemId);
        try {
            this.configService.deleteDevice(systemConfig, deviceId, authorization);
        } finally {
            this.getSystemConfigCache().saveSystemConfig(systemConfig);
        }

    }

    /**
     * Same as getDevices except that the convertor receives true; getDevicesForUI is its only
     * caller.
     */
    private Set<DeviceDTO> getDevicesBase(final String facilityId, final String systemId, final String locale)
        throws BaseException {

        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemById(facilityId, systemId);

        final Set<DeviceDTO> devices = new HashSet<>();

        if (systemConfig != null && systemConfig.getDevices() != null) {
            systemConfig.getDevices()
                .forEach(
                    (deviceId, udtDevice) -> devices
                        .add(this.deviceConvertor.convert(udtDevice, systemConfig, true, locale)));
            this.addDeviceGroupTodeviceDTO(systemConfig, devices);
        }

        return devices;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. Each private check throws
     * ParameterValidationException with a message key and arguments; here the key is replaced by
     * localized text and the original is kept as the cause. Other BaseExceptions, such as those
     * from the facility lookup, pass through unlocalized.
     */
    private void validateDevice(final String facilityId, final DeviceDTO device, final String originalPassword,
        final String locale)
        throws BaseException {
        try {
            // A null device makes Assert.notNull throw IllegalArgumentException with
            // "INVALID_DEVICE", which is then used as the lookup key.
            Assert.notNull(device, "INVALID_DEVICE");
        } catch (IllegalArgumentException | IllegalStateException e) {
            final String localizedMsg = getLocalizedMessage(e.getLocalizedMessage(), "bip-services",
                locale, null);
            throw new ParameterValidationException(localizedMsg);
        }
        try {

            // Required fields are checked first so the later checks can use the name, number and
            // type without null checks.
            validateRequiredFields(device);
            validateDeviceName(device.getDeviceName());
            validateDeviceNumber(device.getDeviceNumber());
            validateDeviceType(facilityId, device);
            validateNoReadThreshold(device.getNoreadThreshold());
            validateDeviceFTPConfig(device, originalPassword);

        } catch (final ParameterValidationException e) {
            final String localizedMsg = getLocalizedMessage(e.getLocalizedMessage(), "bip-services",
                locale, e.getMessageArgs());
            throw new ParameterValidationException(localizedMsg, e);
        }

    }

    /**
     * Assert.state throws IllegalStateException whose message is the key; it is rethrown as
     * ParameterValidationException so validateDevice can localize it.
     */
    private static void validateDeviceName(final String deviceName)
        throws ParameterValidationException {
        try {
            Assert.state(ValidationUtil.isValidWithNoLeadingOrTrailingSpaces(deviceName),
                "DEVICE_NAME_SPACE_ERROR");
            Assert.state(ValidationUtil.isNameHasValidCharsAndLength(deviceName),
                "DEVICE_NAME_EXCEED_LENGTH_ERROR");
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new ParameterValidationException(e.getLocalizedMessage());
        }
    }

    private static void validateDeviceNumber(final Integer deviceNumber)
        throws ParameterValidationException {
        // Accepts 1 to 64 inclusive; 0, 65 and null are rejected, and 1 and 64 are passed as
        // message arguments for the range in the text.
        if (ObjectUtils.isEmpty(deviceNumber) || deviceNumber > 64 || deviceNumber <= 0) {
            throw new ParameterValidationException(
                "DEVICE_NUMBER_INVALID_ERROR", 1, 64);
        }
    }

    /**
     * The type must be a key in the facility's device-type map. When the type's readsBarcode is
     * explicitly false, the device may have no statistics, no no-read threshold and no device
     * groups; a null readsBarcode adds no restriction.
     */
    private void validateDeviceType(final String facilityId, final DeviceDTO device)
        throws BaseException {

        if (StringUtils.isEmpty(device.getDeviceType())) {
            throw new ParameterValidationException("INVALID_DEVICE_TYPE");

        } else {
            // The facility DTO is fetched on every validation; a missing facility or type map is
            // reported as an unconfigured type rather than as a separate error.
            final FacilityConfigDTO facilityDTO = this.facilityService.getFacilityDTO(facilityId);

            if (facilityDTO == null || facilityDTO.getDeviceTypes() == null
                || !facilityDTO.getDeviceTypes().containsKey(device.getDeviceType())) {
                throw new ParameterValidationException(
                    "DEVICE_TYPE_CONFIGURE_ERROR", device.getDeviceType());

            } else if (facilityDTO != null && facilityDTO.getDeviceTypes() != null) {
                final DeviceTypeDTO deviceType = facilityDTO.getDeviceTypes().get(device.getDeviceType());

                if (deviceType.getReadsBarcode() != null && !deviceType.getReadsBarcode()) {

                    try {
                        Assert.state(CollectionUtils.isEmpty(device.getStatistics()),
                            "NON_BARCODE_DEVICE_STATISTIC_ERROR");
                        Assert.state(ObjectUtils.isEmpty(device.getNoreadThreshold()),
                            "NON_BARCODE_DEVICE_NO_READ_ERROR");
                        Assert.state(CollectionUtils.isEmpty(device.getDeviceGroups()),
                            "NON_BARCODE_DEVICE_GROUP_ERROR");

                    } catch (IllegalArgumentException | IllegalStateException e) {

                        // The assertion message is itself the key, e.g.
                        // "NON_BARCODE_DEVICE_GROUP_ERROR", and the assertion is kept as the
                        // cause.
                        throw new ParameterValidationException(e.getMessage(), e);
                    }
                }
            }
        }

    }

    /**
     * Each pair checks null first and then Assert.hasText, which also rejects blank or
     * whitespace-only strings. Both assertion exception types become ParameterValidationException
     * with the key as its message.
     */
    private static void validateRequiredFields(final DeviceDTO device)
        throws ParameterValidationException {

        try {
            Assert.notNull(device.getDeviceName(), "DEVICE_NAME_NULL_EMPTY_ERROR");
            Assert.hasText(device.getDeviceName(), "DEVICE_NAME_NULL_EMPTY_ERROR");

            Assert.notNull(device.getDeviceNumber(), "DEVICE_NUMBER_NULL_EMPTY_ERROR");
            Assert.hasText(device.getDeviceNumber().toString(),
                "DEVICE_NUMBER_NULL_EMPTY_ERROR");

            Assert.notNull(device.getDeviceType(), "DEVICE_TYPE_NAME_NULL_EMPTY_ERROR");
            Assert.hasText(device.getDeviceType(), "DEVICE_TYPE_NAME_NULL_EMPTY_ERROR");
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new ParameterValidationException(e.getMessage());
        }
    }

    /**
     * FTP and IP rules apply only when the device type equals one of
     * CommonConstants.getDeviceTypes(); other types pass unchecked. Within a matching type the
     * checks run in order IP, password, user id, and the first failure throws.
     */
    private void validateDeviceFTPConfig(final DeviceDTO deviceDTO, final String originalPassword)
        throws ParameterValidationException {

        final String deviceType = deviceDTO.getDeviceType();
        final String NOT_VALID = " is not valid ! ";

        // No checks are made when the device has no type.
        if (deviceType == null) {

            return;

        } else {

            for (String connectionPossibleTypes : CommonConstants.getDeviceTypes()) {
                if (deviceType.equals(connectionPossibleTypes)) {

                    // An empty IP is allowed; only a non-empty value must pass
                    // ValidationUtil.isIpAddressValid.
                    if ((!StringUtils.isEmpty(deviceDTO.getIpAddress()))
                        && !ValidationUtil.isIpAddressValid(deviceDTO.getIpAddress())) {

                        throw new ParameterValidationException(
                            "DEVICE_IP_INVALID",
                            deviceDTO.getIpAddress());

                    } else if ((!StringUtils.isEmpty(deviceDTO.getFtpPassword()))
                        && !deviceDTO.getFtpPassword().equals(originalPassword)
                        && (!ValidationUtil.isValidWithNoLeadingOrTrailingSpaces(deviceDTO.getFtpPassword())
                        || !ValidationUtil.isNameHasValidCharsAndLength(deviceDTO.getFtpPassword())
                        || !ValidationUtil.isValidWithNoSpaceInBetween(deviceDTO.getFtpPassword()))) {
                        // The password is checked only when it is non-empty and differs from
                        // originalPassword. On update with stored "abc" and incoming "abc" it is
                        // skipped; on add or import, where originalPassword is null, any non-empty
                        // password must have no outer or inner spaces and valid characters and
                        // length.
                        throw new ParameterValidationException(
                            "DEVICE_FTP_PASSWORD_INVALID",
                            deviceDTO.getFtpPassword());
                    } else if ((!StringUtils.isEmpty(deviceDTO.getFtpUserId()))
                        && (!ValidationUtil.isValidWithNoLeadingOrTrailingSpaces(deviceDTO.getFtpUserId())
                        || !ValidationUtil.isNameHasValidCharsAndLength(deviceDTO.getFtpUserId())
                        || !ValidationUtil.isValidWithNoSpaceInBetween(deviceDTO.getFtpUserId()))) {

                        // The user id has the same three rules as the password, but is always
                        // checked when non-empty.
                        throw new ParameterValidationException(
                            "DEVICE_FTP_USER_ID_INVALID",
                            deviceDTO.getFtpUserId());
                    }

                }
            }
        }
    }

    /**
     * Checks an import list before anything is written and changes each DTO in place: the FTP
     * password is replaced by its decrypted form when decryption works, and the id is cleared.
     * Null entries are skipped, and the first failing device stops the whole list.
     */
    @Override
    public void validateDeviceBeforeImport(final List<DeviceDTO> devices,
        final SystemConfigImportDTO systemConfig, String locale)
        throws BaseException {

        final Set<Integer> uniqueDevicesNumbers = new HashSet<>();
        for (final DeviceDTO deviceDTO : devices) {

            if (deviceDTO != null) {
                if (!StringUtils.isEmpty(deviceDTO.getFtpPassword())) {
                    String pwd = deviceDTO.getFtpPassword();
                    // Both encrypted and plain passwords are accepted: if decryption throws or
                    // returns an empty string, the text as given is kept.
                    try {
                        pwd = decryptionService.decryptTextUsingPlatformKeys(pwd);
                    } catch (Exception ex) {
                        pwd = deviceDTO.getFtpPassword();
                    }
                    if (StringUtils.isEmpty(pwd)) {
                        pwd = deviceDTO.getFtpPassword();
                    }
                    if (!StringUtils.isEmpty(pwd)) {
                        deviceDTO.setFtpPassword(pwd);
                    }
                }
                // The facility id comes from the import DTO, so device types are checked against
                // that facility's configuration.
                validateDevice(systemConfig.getFacilityId(), deviceDTO, null, locale);
                deviceDTO.setDeviceId(null);

                // Set.add returns false for a number already seen in this list, so two devices
                // both numbered 3 fail on the second with DEVICE_DUPLICATE_ERROR.
                if (!uniqueDevicesNumbers.add(deviceDTO.getDeviceNumber())) {

                    final String localizedMsg = getLocalizedMessage("DEVICE_DUPLICATE_ERROR",
                        "bip-services", locale,
                        deviceDTO.getDeviceNumber());
                    throw new ParameterValidationException(localizedMsg);
                }

                if (!ObjectUtils.isEmpty(deviceDTO.getStatistics())) {

                    // Inherited check that the device's statistics exist in the imported system,
                    // followed by the statistics service's own import validation on a list copy.
                    validateifStatsExist(systemConfig, deviceDTO.getStatistics());
                    this.statisticsService.validateStatisticsBeforeImport(
                        new ArrayList<>(deviceDTO.getStatistics()), systemConfig, locale);
                }

                // Devices that name groups are rejected when the imported system defines no groups
                // at all; the group names themselves are not matched here.
                if (!ObjectUtils.isEmpty(deviceDTO.getDeviceGroups())
                    && ObjectUtils.isEmpty(systemConfig.getDeviceGroups())) {

                    final String localizedMsg = getLocalizedMessage("DEVICE_GROUP_INVALID",
                        "bip-services", locale, null);
                    throw new ParameterValidationException(localizedMsg);
                }
            }

        }

    }

    /**
     * Copies the source device's settings onto each target and saves the configuration once at the
     * end. The source may not be among the targets. The cast requires the cache to return the
     * SystemConfig entity, whose assigned Device entities are searched by exact id.
     */
    @Override
    public void copyDevice(final String facilityId, final String systemId, final String sourceDeviceId,
        final Set<String> deviceIdsForCopy,
        String authorization)
        throws BaseException {

        Device sourceDevice = null;
        if (deviceIdsForCopy.contains(sourceDeviceId)) {
            throw new ParameterValidationException("Device id can not be same as device to be copied");
        }
        final ISystemConfig iSystemConfig = this.getSystemConfigCache().getSystemForModification(facilityId, systemId);
        final SystemConfig systemConfig = (SystemConfig) iSystemConfig;
        for (final Device device : systemConfig.getAssignedDevices()) {
            if (device.getDeviceId().equals(sourceDeviceId)) {
                sourceDevice = device;
                break;
            }
        }

        if (sourceDevice != null) {

            // The source is converted with the flag true and then given its groups, so
            // copyAndUpdateDevice reads a DTO that includes group membership.
            final DeviceDTO sourceDeviceDto = this.deviceConvertor.convert(sourceDevice, systemConfig, true, null);
            final Set<DeviceDTO> devices = new HashSet<>();
            devices.add(sourceDeviceDto);
            this.addDeviceGroupTodeviceDTO(systemConfig, devices);

            // A target that is not found throws inside the loop; targets already handled have been
            // passed to configService, and the save at the end is not reached.
            for (final String targetDeviceId : deviceIdsForCopy) {
                this.copyAndUpdateDevice(targetDeviceId, systemConfig, sourceDeviceDto, authorization);
            }

            this.getSystemConfigCache().saveSystemConfig(systemConfig);

        } else {
            throw new ResourceNotFoundException(
                DEVICE_ID + sourceDeviceId + ERROR_MSG_NOT_CONFIGURED + systemConfig.getSystemId());
        }
    }

    /**
     * The target keeps its own id, name and number. Its type, FTP user and password and no-read
     * threshold are overwritten by the source's, groups and statistics are merged, and the IP is
     * set to empty.
     */
    private void copyAndUpdateDevice(final String targetDeviceId, final SystemConfig systemConfig,
        final DeviceDTO sourceDeviceDto, String authorization)
        throws BaseException {

        Device targetDevice = null;
        for (final Device device : systemConfig.getAssignedDevices()) {
            if (device.getDeviceId().equals(targetDeviceId)) {
                targetDevice = device;
                break;
            }
        }
        if (targetDevice != null) {
            final DeviceDTO resultDto = this.deviceConvertor.convert(targetDevice, systemConfig, false, null);
            final Set<DeviceDTO> devices = new HashSet<>();
            devices.add(resultDto);
            this.addDeviceGroupTodeviceDTO(systemConfig, devices);
            if (sourceDeviceDto.getDeviceGroups() != null) {
                if (resultDto.getDeviceGroups() == null) {
                    resultDto.setDeviceGroups(new HashMap<>());
                }
                // putAll merges the groups: target {A:x, B:y} with source {B:z} becomes {A:x,
                // B:z}.
                resultDto.getDeviceGroups().putAll(sourceDeviceDto.getDeviceGroups());

            }
            resultDto.setDeviceType(sourceDeviceDto.getDeviceType());
            resultDto.setFtpPassword(sourceDeviceDto.getFtpPassword());
            resultDto.setFtpUserId(sourceDeviceDto.getFtpUserId());
            // The IP address is not copied; the target ends up with an empty IP.
            resultDto.setIpAddress("");

            resultDto.setNoreadThreshold(sourceDeviceDto.getNoreadThreshold());

            if (sourceDeviceDto.getStatistics() != null) {
                this.setDeviceStatistics(sourceDeviceDto, resultDto);
            }

            // Each target is updated directly through the configuration service, without
            // validateDevice or the IP and number checks that updateDevice makes.
            this.configService.updateDevice(systemConfig, resultDto, authorization);

        } else {
            throw new ResourceNotFoundException(
                DEVICE_ID + targetDeviceId + ERROR_MSG_NOT_CONFIGURED + systemConfig.getSystemId());
        }
    }

    /**
     * Replaces, by statistic id, the target's statistics that also exist on the source and keeps
     * the rest. Target {s1 threshold 5, s2} with source {s1 threshold 9, s3} becomes {s2, s1
     * threshold 9, s3}.
     */
    private void setDeviceStatistics(final DeviceDTO sourceDeviceDto,
        final DeviceDTO resultDto) {
        // ObjectUtils.isEmpty is true for null or an empty set; a new HashSet makes sure the
        // removeAll and addAll below work on a set that can be changed.
        if (ObjectUtils.isEmpty(resultDto.getStatistics())) {
            resultDto.setStatistics(new HashSet<>());
        }
        final Set<StatisticDTO> toRemove = new HashSet<>();
        for (final StatisticDTO dto : resultDto.getStatistics()) {
            for (final StatisticDTO sourceStatistic : sourceDeviceDto.getStatistics()) {
                if (sourceStatistic.getStatisticId().equals(dto.getStatisticId())) {
                    toRemove.add(dto);
                    break;
                }
            }
        }
        // Removing the matched entries first keeps the target's old entry for an id from remaining
        // beside the copied one.
        resultDto.getStatistics().removeAll(toRemove);
        resultDto.getStatistics().addAll(sourceDeviceDto.getStatistics());
    }

    /**
     * Restores one statistic on each given device: the system statistic with the same name as
     * statDTO is taken (first match, or null), and every device entity receives a new
     * DeviceStatistic linking it with a threshold. Each DTO id must exist in the SystemConfig
     * entity and each DTO must have a statistics set.
     */
    @Override
    public void addStatisticsToDeviceDtoForUndo(final ISystemConfig systemConfig, final Set<DeviceDTO> devices,
        final StatisticDTO statDTO)
        throws BaseException {

        final SystemConfig systemConfiguration = (SystemConfig) systemConfig;
        final SystemStatistic statistic = systemConfiguration
            .getAssignedStatistics().stream().filter(stat -> stat.getName().equals(statDTO.getName())).findFirst()
            .orElse(null);

        for (final DeviceDTO device : devices) {
            final StatisticDTO deviceStatistic = device.getStatistics().stream()
                .filter(stat -> stat.getName().equals(statDTO.getName())).findFirst().orElse(null);
            // The threshold comes from the DTO's statistic with the same name, e.g. 2.5 becomes
            // 2.5f; when the device lacks that statistic it is 0.0.
            final Float threshold = deviceStatistic == null ? 0.0F : deviceStatistic.getThreshold().floatValue();
            final DeviceStatistic ds = new DeviceStatistic();
            ds.setStatistic(statistic);
            ds.setExpectedThreshold(threshold);
            systemConfiguration.getDevice(device.getDeviceId()).getDeviceStatistics().add(ds);
            // lastModified is updated on each device entity that receives a statistic.
            systemConfiguration.getDevice(device.getDeviceId()).setLastModified(Instant.now());
        }
    }

    /**
     * Stores a snapshot of the system configuration under the "systemConfig" kind through the base
     * class; the undo methods below read it back. Any failure is logged at debug level and
     * replaced by a DataStoreException.
     */
    @Override
    public void savePreviousDevice(final String facilityId, final String systemId)
        throws BaseException {
        try {
            savePreviousConfig("systemConfig", facilityId, systemId);
        } catch (BaseException | IOException ex) {
            LOG.debug(ex.getMessage(), ex);
            throw new DataStoreException("Unable to save previous device version");
        }
    }

    @Override
    public Map<Short, SystemConfigDTO> getPreviousSystem(String config, String facilityId, String systemId)
        throws BaseException {
        // Delegates to the base class; the map links the snapshot's object id to the stored system
        // DTO.
        return super.getPreviousSystem(config, facilityId, systemId);
    }

    @Override
    public void undoUpdate(String facilityId, String systemId, final String deviceId, String authorization,
        String locale)
        throws BaseException {
        // Only the first entry is used; its key is read again below to remove the same snapshot.
        // An empty map makes iterator().next() throw NoSuchElementException.
        final Map<Short, SystemConfigDTO> response = this.getPreviousSystem("systemConfig", facilityId, systemId);
        final SystemConfigDTO prevSystem = response.values().iterator().next();
        // The device is matched by id ignoring case; a device missing from the snapshot is
        // reported rather than skipped.
        final DeviceDTO deviceDTO = prevSystem.getAssignedDevices().stream()
            .filter(dto -> dto.getDeviceId().equalsIgnoreCase(deviceId)).findFirst().orElse(null);
        if (deviceDTO == null) {
            throw new ParameterValidationException(DEVICE_ID + deviceId + " is not in the undo history");
        }
        if (deviceDTO.getFtpPassword() != null) {
            // The snapshot's password is decrypted with the platform keys before it is replayed
            // through updateDevice, which validates it against the current stored password.
            deviceDTO.setFtpPassword(decryptionService.decryptTextUsingPlatformKeys(deviceDTO.getFtpPassword()));
        }
        // Replays the full update, with all its validation, and removes the snapshot only if that
        // update succeeds; a failure leaves the snapshot in place.
        this.updateDevice(facilityId, systemId, deviceDTO, deviceId, authorization, locale);
        final Short objectId = response.keySet().iterator().next();
        this.removePreviousConfig(objectId);

    }

    @Override
    public boolean undoDelete(String facilityId, String systemId, final String deviceId, String authorization,
        String locale)
        throws BaseException {
        final Map<Short, SystemConfigDTO> response = this.getPreviousSystem("systemConfig", facilityId, systemId);
        final SystemConfigDTO prevSystem = response.values().iterator().next();
        // If the id is not in the snapshot, deviceDTO stays null and addNewDevice rejects it in
        // validateDevice with the localized INVALID_DEVICE message.
        final DeviceDTO deviceDTO = prevSystem.getAssignedDevices().stream()
            .filter(dto -> dto.getDeviceId().equalsIgnoreCase(deviceId)).findFirst().orElse(null);
        if ((deviceDTO != null) && (deviceDTO.getFtpPassword() != null)) {
            deviceDTO.setFtpPassword(decryptionService.decryptTextUsingPlatformKeys(deviceDTO.getFtpPassword()));
        }
        // The device is added again as new, so addNewDevice clears its id and a new one is
        // assigned; the result reports whether the configuration service's add succeeded.
        final boolean addSuccess = this.addNewDevice(facilityId, systemId, deviceDTO, authorization, locale);
        final Short objectId = response.keySet().iterator().next();
        this.removePreviousConfig(objectId);
        return addSuccess;
    }

    /**
     * Undoes an add by device name, since a new device's id is generated: the first device whose
     * name matches ignoring case is deleted. The configuration service's result is returned and
     * the configuration is saved afterwards.
     */
    @Override
    public boolean undoAddNewDevice(String facilityId, String systemId, final String deviceName, String authorization)
        throws BaseException {
        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemForModification(facilityId, systemId);
        IDeviceConfig iDeviceConfig = null;
        boolean result = false;
        if (systemConfig != null && (iDeviceConfig = systemConfig.getDevices().values().stream()
            .filter(device -> device.getDeviceName().equalsIgnoreCase(deviceName)).findFirst().orElse(iDeviceConfig)) != null) {

            result = this.configService.deleteDevice(systemConfig, iDeviceConfig.getDeviceId(), authorization);
            this.getSystemConfigCache().saveSystemConfig(systemConfig);

        } else {
            throw new ResourceNotFoundException("Either systemConig is null or Device with name=[" + deviceName
                + "] not found in the systemConfig");
        }
        return result;
    }

    /**
     * Restores each listed device from the snapshot through updateDevice. Ids are matched exactly,
     * and ids missing from the snapshot are skipped silently. The snapshot is removed once, after
     * every device has been handled.
     */
    @Override
    public void undoCopyDevice(final String facilityId, final String systemId, final Set<String> deviceIdsToUndo,
        String authorization, String locale)
        throws BaseException {
        final Map<Short, SystemConfigDTO> response = this.getPreviousSystem("systemConfig", facilityId, systemId);
        final SystemConfigDTO prevSystem = response.values().iterator().next();
        for (final String deviceId : deviceIdsToUndo) {
            final Optional<DeviceDTO> device = prevSystem.getAssignedDevices().stream()
                .filter(dto -> (deviceId.equals(dto.getDeviceId()))).findAny();
            if (!device.isPresent()) {
                continue;
            } else {
                // Only non-empty passwords are decrypted; an empty one is passed on as it is.
                if (!ObjectUtils.isEmpty(device.get().getFtpPassword())) {
                    device.get().setFtpPassword(
                        decryptionService.decryptTextUsingPlatformKeys(device.get().getFtpPassword()));
                }
                this.updateDevice(facilityId, systemId, device.get(), deviceId, authorization, locale);
            }
        }
        final Short objectId = response.keySet().iterator().next();
        this.removePreviousConfig(objectId);
    }

    /**
     * Builds a light list for selection: each entry holds the device id and a label made of name
     * and number, e.g. "Scanner1" with number "4" gives "Scanner1(4)", which is passed as both of
     * the DTO's text arguments.
     */
    @Override
    public Set<DeviceInfoDTO> getDeviceInfo(final String facilityId, final String systemId, final String locale)
        throws BaseException {
        final ISystemConfig systemConfig = this.getSystemConfigCache().getSystemById(facilityId, systemId);
        final Set<DeviceInfoDTO> devicesInfo = new HashSet<>();
        if (systemConfig != null && systemConfig.getDevices() != null) {
            systemConfig.getDevices()
                .forEach(
                    (deviceId, udtDevice) -> {
                        final String key = udtDevice.getDeviceName() + "(" + udtDevice.getDeviceNumber() + ")";
                        devicesInfo.add(new DeviceInfoDTO(udtDevice.getDeviceId(), key, key));
                    });
        }
        return devicesInfo;
    }

    /**
     * Creates a device type under the next repository id, optionally copying template name and
     * overlay types from the type being cloned, saves it, adds it to the facility configuration
     * and, on request, clones that type's error translations. Name and label clashes are turned
     * into localized RuntimeExceptions.
     */
    @Override
    public void addNewDeviceType(final String facilityId, final DeviceTypeCloneDTO deviceTypeDTO, final String locale)
        throws BaseException {

        LOG.debug("Adding new device type for facilityId={}, request={}", facilityId, deviceTypeDTO);
        try {
            if (deviceTypeDTO == null) {
                LOG.error("Invalid add request: {}", deviceTypeDTO);
                // This RuntimeException is not one of the two caught types, so it leaves the
                // method as it is.
                throw new RuntimeException("Invalid add request. DeviceTypeDTO can not be null.");
            }
            final IFacilityConfig facilityConfig = facilityService.getFacilityConfig(facilityId);
            // Throws PreconditionViolationException for a name clash and IllegalArgumentException
            // with a "key|text" message for a label clash or an invalid name; the catch blocks
            // below rely on that split.
            validateDeviceTypeNameAndLabel(deviceTypeDTO.getName(), deviceTypeDTO.getLabel(),facilityConfig);

            //Creating new device type
            Integer newId = deviceTypeRepository.findNextId();
            DeviceType newDeviceType = new DeviceType();
            newDeviceType.setId(newId);
            newDeviceType.setName(deviceTypeDTO.getName());
            newDeviceType.setLabel(deviceTypeDTO.getLabel());
            newDeviceType.setCreatedBy(userDetailsService.getLoggedInUserName());
            newDeviceType.setCreatedAt(Instant.now());
            // Mapping device attributes to DeviceType entity.
            Set<String> deviceAttributes = deviceConvertor.extractAttributes(deviceTypeDTO);
            // Attribute codes are looked up one by one with findByCode; an empty or null code set
            // leaves the new entity's attributes as they were created.
            if (deviceAttributes != null && !deviceAttributes.isEmpty()) {
                newDeviceType.getDeviceAttributes().clear();
                for (String code : deviceAttributes) {
                    final DeviceAttributes attr = deviceAttributesRepository.findByCode(code);
                    newDeviceType.getDeviceAttributes().add(attr);
                }
            }
            // Cloning is optional; an unknown clone id is ignored and leaves the template name and
            // overlay types unset.
            if(deviceTypeDTO.getCloneDeviceTypeId() != null) {
                deviceTypeRepository.findById(deviceTypeDTO.getCloneDeviceTypeId()).ifPresent(templateDeviceType -> {
                    newDeviceType.setTemplateName(templateDeviceType.getTemplateName());
                    newDeviceType.setOverlayTypes(templateDeviceType.getOverlayTypes());
                });
            }
            String templateName = newDeviceType.getTemplateName();
            // When the cloned template name is the specific value checked here and the request
            // turns the Samba protocol off, the template name is replaced with "ICR".
            if(templateName != null && "ICR890-4".equals(templateName) && !deviceTypeDTO.getSambaProtocol()) {
                newDeviceType.setTemplateName("ICR");
            }

            // The entity is saved before it is added to the facility's device types, and the
            // facility configuration is saved after that.
            DeviceType savedDeviceType = deviceTypeRepository.save(newDeviceType);
            facilityConfig.getDeviceTypes().add(savedDeviceType);
            facilityService.saveFacilityConfig(facilityConfig);
            // Translations are copied from the clone source's id to the saved type's id.
            if(deviceTypeDTO.getCloneErrorTranslations()){
                deviceTypeErrorTranslationService.cloneErrorTranslations(savedDeviceType.getId(),deviceTypeDTO.getCloneDeviceTypeId(), locale);
            }
            LOG.info("Successfully added new device type id: {} , name: {}", savedDeviceType.getId(),savedDeviceType.getName());
        } catch (PreconditionViolationException e) {
            LOG.error("Unexpected error while adding new device type: {}", e.getMessage());
            final String errorMessage = getLocalizedMessage("deviceTypeAlreadyExists", "deviceTypes-ErrorTranslations", locale,
                deviceTypeDTO.getName());
            throw new RuntimeException(errorMessage);
        } catch (IllegalArgumentException e) {
            LOG.error("Unexpected error while adding new device type: {}", e.getMessage());
            // The message starts with the key of the clash found, before a pipe.
            final String errorMessage = getLocalizedMessage(StringUtils.substringBefore(e.getMessage(), "|"),
                "deviceTypes-ErrorTranslations", locale, deviceTypeDTO.getName());
            throw new RuntimeException(errorMessage);
        }
    }

    @Override
    public List<DeviceTypeDTOV2> getAllDeviceTypes(final String facilityId, final String locale) throws BaseException {


        final IFacilityConfig facilityConfig = facilityService.getFacilityConfig(facilityId);

        // One DTO per device type of the facility, in the collection's order; the fourth argument
        // is true for types created by "script", and the convertor fills the remaining fields.
        return facilityConfig.getDeviceTypes().stream()
            .map(deviceType -> {
                DeviceTypeDTOV2  dto = new DeviceTypeDTOV2(
                    deviceType.getId(),
                    deviceType.getName(),
                    deviceType.getLabel(),
                    SCRIPT.equalsIgnoreCase(deviceType.getCreatedBy()),
                    deviceType.getTemplateName()
                );
                deviceConvertor.mapDeviceTypeToDeviceTypeDTO(deviceType, dto);
                return dto;
            })
            .collect(Collectors.toList());
    }

    /**
     * Types created by "script" change only their label. Others take the new name and label, and
     * their attributes are replaced when the DTO yields a non-empty code set; an empty set keeps
     * the current attributes. After saving, every cached system that uses the type is refreshed.
     */
    @Override
    public void updateDeviceType(final String facilityId, final int deviceTypeId, final DeviceTypeDTO dto, final String locale) {
        LOG.debug("Updating deviceType for facilityId={}, deviceId={}, payload={}", facilityId, deviceTypeId, dto);
        try {

            final IFacilityConfig facilityConfig = facilityService.getFacilityConfig(facilityId);
            final DeviceType deviceType = deviceTypeRepository.findById(deviceTypeId).orElse(null);
            if (deviceType == null) {
                LOG.error("DeviceType not found for id={}", deviceTypeId);
                final String errorMessage = getLocalizedMessage("deviceTypeNotExists", "deviceTypes-ErrorTranslations", locale,
                    deviceTypeId);
                throw new RuntimeException(errorMessage);
            }
            if(SCRIPT.equalsIgnoreCase(deviceType.getCreatedBy())){
                deviceType.setLabel(dto.getLabel());
            } else {
                deviceType.setName(dto.getName());
                deviceType.setLabel(dto.getLabel());
                final Set<String> deviceAttributes = deviceConvertor.extractAttributes(dto);
                if (deviceAttributes != null && !deviceAttributes.isEmpty()) {
                    deviceType.getDeviceAttributes().clear();
                    for (String code : deviceAttributes) {
                        final DeviceAttributes attr = deviceAttributesRepository.findByCode(code);
                        deviceType.getDeviceAttributes().add(attr);
                    }
                }
            }
            final DeviceType updated = deviceTypeRepository.save(deviceType);
            // The saved entity is added to the facility's device-type collection before the
            // facility configuration is saved.
            facilityConfig.getDeviceTypes().add(updated);
            facilityService.saveFacilityConfig(facilityConfig);
            updateSystemConfigCache(deviceTypeId,facilityId);
            LOG.info("Successfully updated DeviceType {} for facilityId={}", deviceTypeId, facilityId);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            LOG.error("Unexpected error while updating deviceType", e);
            throw new RuntimeException("Unexpected error while updating device type");
        }
    }

    /**
     * Finds the ids of systems that have a device of this type, skips null ids, and refreshes each
     * system in the cache with the flag true, looking it up by facility id and the id as a string.
     */
    private void updateSystemConfigCache(final int deviceTypeId, final String facilityId) throws BaseException {
        final Set<Integer> systemIds = deviceRepository.getSystemIDsByDeviceType(deviceTypeId);
        if(!ObjectUtils.isEmpty(systemIds)) {
            for(final Integer systemId: systemIds) {
                if(!ObjectUtils.isEmpty(systemId)){
                    final ISystemConfig systemConfig = systemConfigurationCache.getSystemById(facilityId, String.valueOf(systemId));
                    systemConfigurationCache.refreshOnDeviceTypeUpdate(systemConfig, true);
                }
            }
        }
    }

    /**
     * Refuses types created by "script" and types still used by any device, in that order of
     * checks. Otherwise the type is removed from the facility configuration, the facility is
     * saved, the entity is deleted and then its error translations are deleted.
     */
    @Override
    public void deleteDeviceType(final String facilityId, final int deviceTypeId, final String locale) {
        LOG.debug("Deleting deviceType for facilityId={}, deviceId={}", facilityId, deviceTypeId);

        try {

            final IFacilityConfig facilityConfig = facilityService.getFacilityConfig(facilityId);
            final DeviceType deviceType = deviceTypeRepository.findById(deviceTypeId).orElse(null);
            if (deviceType == null) {
                LOG.error("DeviceType not found for id={}", deviceTypeId);
                final String errorMessage = getLocalizedMessage("deviceTypeNotExists", "deviceTypes-ErrorTranslations", locale,
                    deviceTypeId);
                throw new RuntimeException(errorMessage);
            }
            boolean isDeviceTypeConfigured = deviceRepository.existsDeviceWithType(deviceTypeId);
            if (SCRIPT.equalsIgnoreCase(deviceType.getCreatedBy())) {
                String errorMessage = getLocalizedMessage("scriptDeviceTypeDeleteNotAllowed", "deviceTypes-ErrorTranslations", locale, deviceTypeId);
                throw new RuntimeException(errorMessage);
            }
            if (isDeviceTypeConfigured) {
                String errorMessage = getLocalizedMessage("configuredDeviceTypeDeleteNotAllowed", "deviceTypes-ErrorTranslations", locale, deviceTypeId);
                throw new RuntimeException(errorMessage);
            }
            facilityConfig.getDeviceTypes().remove(deviceType);
            facilityService.saveFacilityConfig(facilityConfig);
            deviceTypeRepository.delete(deviceType);
            //Delete error translations associated with the device type.
            deviceTypeErrorTranslationService.deleteDeviceTypeErrorTransByDeviceId(deviceTypeId);
            LOG.info("Successfully deleted DeviceType {} for facilityId={}", deviceTypeId, facilityId);
        } catch (RuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        } catch (Exception e) {
            LOG.error("Unexpected error while deleting deviceType", e);
            throw new RuntimeException("Unexpected error while deleting device type");
        }
    }
    /**
     * Creates one device type per imported entry with consecutive ids starting at findNextId: next
     * id 17 with three entries gives 17, 18 and 19. Each entry's error translations are added
     * under its id inside the loop, while all entities are saved together by saveAll afterwards.
     * Any exception is logged and replaced by a generic RuntimeException.
     */
    @Override
    public void addNewDeviceTypesByImport(final IFacilityConfig facilityConfig,
        final List<DeviceTypeConfigImportDTO> importedDeviceTypes, final String locale) {

        LOG.debug("Adding new device types for facilityId={} by import", facilityConfig.getFacilityId());
        List<DeviceType> deviceTypes = new ArrayList<>();

        try {
            //Creating new device types
            Integer newId = deviceTypeRepository.findNextId();

            for (DeviceTypeConfigImportDTO importedDeviceType : importedDeviceTypes) {
                DeviceType newDeviceType = new DeviceType();
                newDeviceType.setId(newId);
                newDeviceType.setName(importedDeviceType.getName());
                newDeviceType.setLabel(importedDeviceType.getLabel());
                newDeviceType.setTemplateName(importedDeviceType.getTemplateName());
                newDeviceType.setCreatedBy(userDetailsService.getLoggedInUserName());
                newDeviceType.setCreatedAt(Instant.now());

                // Mapping device attributes to DeviceType entity.
                Set<String> deviceAttributes = deviceConvertor.extractAttributes(importedDeviceType);
                if (deviceAttributes != null && !deviceAttributes.isEmpty()) {
                    newDeviceType.getDeviceAttributes().clear();
                    for (String code : deviceAttributes) {
                        final DeviceAttributes attr = deviceAttributesRepository.findByCode(code);
                        newDeviceType.getDeviceAttributes().add(attr);
                    }
                }

                deviceTypes.add(newDeviceType);

                //Adding corresponding error translations
                if (!ObjectUtils.isEmpty(importedDeviceType.getErrorTranslations())) {
                    deviceTypeErrorTranslationService.addDeviceTypeErrorTranslationByImport(importedDeviceType.getErrorTranslations(), newId);
                }

                // The id is read from the repository once and counted up locally, so the ids stay
                // consecutive within one import.
                newId++;
            }
            
            List<DeviceType> savedDeviceTypes = deviceTypeRepository.saveAll(deviceTypes);
            facilityConfig.getDeviceTypes().addAll(savedDeviceTypes);
            facilityService.saveFacilityConfig(facilityConfig);
            
            LOG.info("Successfully added new device types.");
        } catch (Exception e) {
            LOG.error("Unexpected error while importing new device types", e);
            throw new RuntimeException("Unexpected error occurred while importing device types");
        }
    }
    /**
     * Falls back to the key itself when the lookup throws a BaseException, so a missing
     * translation for "DEVICE_DUPLICATE_ERROR" yields the text "DEVICE_DUPLICATE_ERROR".
     */
    private String getLocalizedMessage(final String key, final String sub_category, final String locale,
        Object... messageArgs)
        throws BaseException {
        String message = key;
        try {

            message = this.localizedMessagesService
                .getLocalizedMessage(key, sub_category,
                    locale, messageArgs);

        } catch (BaseException e) {

            LOG.error(e.getLocalizedMessage(), e);
            message = key;
        }
        return message;
    }
    /**
     * Validate the device type to be added before allowing to add
     */
    @Override
    public void validateDeviceTypeNameAndLabel(final String name, final String label, IFacilityConfig facilityConfig)
        throws IllegalArgumentException {


        // Names are compared with the existing map keys ignoring case: with "Reader_A" configured,
        // "reader_a" throws PreconditionViolationException. The checks run in order name clash,
        // label clash, name format.
        boolean deviceTypeExists = facilityConfig.getDeviceTypeMap()
            .keySet().stream()
            .anyMatch(k -> k.equalsIgnoreCase(name));
        if (deviceTypeExists) {
            throw new PreconditionViolationException("Device type with the name " + name + " already exists.");
        }
        if (checkLabelExists(facilityConfig.getDeviceTypeMap(), label)) {
            // The "key|text" message format is split by addNewDeviceType, which localizes the part
            // before the pipe.
            throw new IllegalArgumentException("deviceTypeAlreadyExists" + "|" + "Device type with the label " + label + " already exists.");
        }
        if (!ValidationUtil.isNameHasValidCharsAndLength(name)) {
            throw new IllegalArgumentException("illegalDeviceTypeName" + "|" + "Name must be alphanumeric and may contain only underscore and hyphen (no spaces or other special characters).");
        }

    }

    // Method to check if the label already exists in the deviceTypes list
    private boolean checkLabelExists(Map<String, IDeviceType> deviceTypeMap, String labelToCheck) {
        if (deviceTypeMap != null && labelToCheck != null) { // Check for null
            // Types with a null label never match, since equalsIgnoreCase(null) returns false.
            for (IDeviceType deviceType : deviceTypeMap.values()) {
                if (labelToCheck.equalsIgnoreCase(deviceType.getLabel())) { // Case-insensitive comparison
                    return true; // Label exists
                }
            }
        }
        return false; // Label does not exist
    }
}

/*
 * Builds and enriches ActivityTableDTO views of scanned objects, using the system configuration
 * found by system name. convertToActivityTableDTO creates a new DTO from an ObjectData through
 * generateObjectDetailsDTO, generatePackageUdfDataDTO and generatePackageBarcodeDTO.
 * updateActivityTableDTO fills system fields, barcode labels, device names and a file name into a
 * DTO that already exists, and updateActivityTableDTOFromSearch runs that update without letting
 * exceptions escape. Both paths look up the system first and return early when the name is empty
 * or no system is found. Barcode type labels come from the facility service's translation map, and
 * device names and ids come from the system's device map.
 */
package com.galrivio.ilcore.util;

import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.as.models.common.v1.ObjectBarcodeDTO;
import com.galrivio.as.models.common.v1.ObjectDetailsDTO;
import com.galrivio.as.models.common.v1.ObjectUdfDataDTO;
import com.galrivio.as.models.common.v1.Poly;
import com.galrivio.as.models.common.v1.UnitDataDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.il.commons.objects.BarCode;
import com.galrivio.il.commons.objects.CodeValid;
import com.galrivio.il.commons.objects.Norca;
import com.galrivio.il.commons.objects.ObjectData;
import com.galrivio.il.commons.util.CommonUtils;
import com.galrivio.ilcore.service.config.IFacilityService;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.util.convertor.BarcodeDataConverter;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;
import com.galrivio.ilcore.util.convertor.ObjectDetailsConverter;
import com.galrivio.ilcore.util.convertor.UnitConverter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Spring bean: four collaborators arrive through the setters at the bottom of the class and
 * dateParser through field injection, so every public method needs the bean to be fully wired
 * before it runs.
 */
@Component
public class ObjectDataMapper {
    private static final Logger LOG = LoggerFactory.getLogger(ObjectDataMapper.class);
    private IConvertorUtility            convertorUtility;
    private BarcodeDataConverter         barcodeDataConverter;
    private IFacilityService             facilityService;
    private ISystemConfigurationService  systemConfigurationService;
    @Autowired
    private DateParseUtil                dateParser;
    /**
     * Image file name made of system name, formatted scan time and object index padded with zeros
     * to eight digits, so index 42 becomes 00000042.
     */
    private static final String          IMAGE_NAME_PATTERN        = "%s_%s_%08d";
    /**
     * Chosen when the system asks for milliseconds in file names; the pattern without SSS is used
     * otherwise.
     */
    private static final String          IMAGE_NAME_FORMAT_MILLISEC = "yyyyMMdd_HHmmssSSS";
    private static final String          IMAGE_NAME_FORMAT_SEC      = "yyyyMMdd_HHmmss";

    public void updateActivityTableDTO(final ActivityTableDTO dacqObj, final String locale) {
        Instant start = Instant.now();
        // The system name is read null-safely because the DTO and its details are not checked
        // until the next line.
        final String systemName = dacqObj != null && dacqObj.getObjectDetailsDTO() != null ? dacqObj.getObjectDetailsDTO().getSystemName() : null;
        if (dacqObj == null || StringUtils.isEmpty(systemName)) {
            return;
        } else {
            // The unit conversion runs before the system lookup, so it has already been applied
            // even when the lookup below fails and the method returns.
            UnitConverter.objectDetailsConverter(dacqObj.getObjectDetailsDTO());
        }
        final Optional<SystemConfigUIDTO> system = this.systemConfigurationService.getSystemByName(systemName, null);
        if (system.isEmpty()) {
            LOG.error("Could not retrieve SystemConfig for system {}", systemName);
            return;
        }
        final Map<Integer, DeviceUIDTO> deviceMap = system.get().getDeviceMap();

        // System id and label are overwritten from the configuration, whatever values the DTO held
        // before.
        dacqObj.getObjectDetailsDTO().setSystemId(system.get().getSystemId());
        dacqObj.getObjectDetailsDTO().setSystemLabel(system.get().getSystemLabel());
        dacqObj.getObjectDetailsDTO()
                .setDateAdded(this.convertorUtility.createDateDTO(dacqObj.getObjectDetailsDTO().getObjectScanTime(), false, false, locale));

        // Translations are fetched once per call and shared by all barcodes;
        // convertToActivityTableDTO passes the same fixed first argument.
        final Map<String, String> barcodeTranslations = this.facilityService.getBarcodeTranslations("1",
                locale);
        final Set<DisplayDeviceDTO> deviceSet = new HashSet<>();
        if (!ObjectUtils.isEmpty(dacqObj.getBarcodeDTOS())) {
            // Each barcode is updated before its devices are collected, so devices generated from
            // the read list inside updatePackageBarcodeDTO are also counted; the HashSet drops
            // devices that compare equal.
            for (final ObjectBarcodeDTO barcodeData : dacqObj.getBarcodeDTOS()) {
                updatePackageBarcodeDTO(barcodeData, barcodeTranslations, deviceMap);
                if (barcodeData != null && !ObjectUtils.isEmpty(barcodeData.getDevices())) {
                    deviceSet.addAll(barcodeData.getDevices());
                }
            }
        }
        // Only a blank name is replaced, and then the image scan time must be set, because
        // Date.from throws NullPointerException on null.
        if (StringUtils.isBlank(dacqObj.getObjectDetailsDTO().getFileName())) {
            dacqObj.getObjectDetailsDTO()
                    .setFileName(getFileNameString(dacqObj.getObjectDetailsDTO().getFileName(), Date.from(dacqObj.getObjectDetailsDTO().getImageScanTime()),
                            dacqObj.getObjectDetailsDTO().getObjectIndex(), system.get()));
        }

        // The object's device list is replaced by the union collected above: an empty list when
        // there are no barcodes, in no fixed order.
        dacqObj.getObjectDetailsDTO().setDevices(new ArrayList<>(deviceSet));
        // The duration is computed only when INFO logging is on, so the timing costs nothing
        // otherwise.
        if (LOG.isInfoEnabled()) {
            final Duration duration = Duration.between(start, Instant.now());
            LOG.info("It took {}ms to update the ActivityTableDTO", duration.toMillis());
        }
    }

    /**
     * Returns a non-blank fileName as given; otherwise it formats scanTime with the default locale
     * and builds systemName_time_index, e.g. index 7 ends the name with _00000007. A null
     * milli-second flag counts as false.
     */
    public String getFileNameString(final String fileName, final Date scanTime, final Integer objectIndex, final SystemConfigUIDTO system) {
        if (StringUtils.isNotBlank(fileName))
            return fileName;
        final SimpleDateFormat formatter;
        if (system.getFileNameMilliSecondRequired() != null && system.getFileNameMilliSecondRequired()) {
            formatter = new SimpleDateFormat(IMAGE_NAME_FORMAT_MILLISEC, Locale.getDefault());
        } else {
            formatter = new SimpleDateFormat(IMAGE_NAME_FORMAT_SEC, Locale.getDefault());
        }
        final String date = formatter.format(scanTime);
        return String.format(IMAGE_NAME_PATTERN, system.getSystemName(), date, objectIndex);
    }

    /**
     * Fills in the barcode type label and device details in place; the type must not be null. A
     * code with no translation gets the map's result for a missing key. Devices whose number is in
     * the system's device map get its name and id; others stay unchanged. When the barcode has no
     * devices, a device list is generated from its read list instead.
     */
    private void updatePackageBarcodeDTO(final ObjectBarcodeDTO packageBarcodeDTO, final Map<String, String> barcodeTranslations,
            final Map<Integer, DeviceUIDTO> deviceMap) {
        if (packageBarcodeDTO == null) {
            return;
        }

        packageBarcodeDTO.getType().setLabel(barcodeTranslations.get(packageBarcodeDTO.getType().getCode()));
        if (!ObjectUtils.isEmpty(packageBarcodeDTO.getDevices())) {
            packageBarcodeDTO.getDevices().forEach(deviceDTO -> {
                if (deviceMap.containsKey(deviceDTO.getDeviceNumber())) {
                    final DeviceUIDTO systemDevice = deviceMap.get(deviceDTO.getDeviceNumber());
                    deviceDTO.setDeviceName(systemDevice.getDeviceName());
                    deviceDTO.setDeviceId(systemDevice.getDeviceId());
                }
            });
        } else {
            packageBarcodeDTO.setDevices(barcodeDataConverter.generateDevicesDTO(packageBarcodeDTO.getReadList(), deviceMap));
        }
    }

    /**
     * Returns null when the object, its device name or the matching system is missing; otherwise
     * returns a DTO whose barcode list is never null.
     */
    public <E extends ObjectData> ActivityTableDTO convertToActivityTableDTO(final E dacqObj, final String locale) {
        Instant start = Instant.now();
        // The system is looked up by the object's device name, not by a separate system name
        // field.
        final String systemName = dacqObj == null ? null : dacqObj.getDeviceName();
        if (dacqObj == null || StringUtils.isEmpty(systemName)) {
            return null;
        }
        final Optional<SystemConfigUIDTO> system = this.systemConfigurationService.getSystemByName(systemName, null);

        if (system.isEmpty()) {
            LOG.error("Could not retrieve SystemConfig for system {}", systemName);
            return null;
        }
        final ActivityTableDTO activityTableObj = new ActivityTableDTO();
        final ObjectDetailsDTO detailsDTO = generateObjectDetailsDTO(system.get(), dacqObj, locale);
        // Units are converted on the new details before they are attached to the DTO.
        UnitConverter.objectDetailsConverter(detailsDTO);
        activityTableObj.setObjectDetailsDTO(detailsDTO);
        activityTableObj.setUdfDataDTOS(generatePackageUdfDataDTO(dacqObj.getUdfFields()));

        final BarCode packageBarCodes = dacqObj.getBarCodes();
        // A missing BarCode, a null code list and an empty list all take the else branch.
        final List<CodeValid> validCodes = packageBarCodes != null ? packageBarCodes.getCodevalid() : Collections.emptyList();
        if (validCodes != null && !validCodes.isEmpty()) {

            final List<ObjectBarcodeDTO> packageBarcodeDTOS = new ArrayList<>(validCodes.size());
            final Map<String, String> barcodeTranslations = this.facilityService.getBarcodeTranslations("1",
                    locale);
            final Set<DisplayDeviceDTO> deviceSet = new HashSet<>();
            // The index counts every entry, null or not, so it keeps positions from the source
            // list: codes [A, null, C] give A index 1 and C index 3.
            int index = 1;
            for (final CodeValid code : validCodes) {
                final ObjectBarcodeDTO barcodeData = generatePackageBarcodeDTO(code, barcodeTranslations, system.get().getDeviceMap());
                if (barcodeData != null) {
                    barcodeData.setBarcodeIndex(index);
                    packageBarcodeDTOS.add(barcodeData);
                    // Each barcode built by generatePackageBarcodeDTO carries the list returned by
                    // the converter, and addAll requires that list to be non-null.
                    deviceSet.addAll(barcodeData.getDevices());
                }
                index++;
            }
            // Device list of the object is the union of all its barcodes' devices, with duplicates
            // removed by the HashSet.
            detailsDTO.setDevices(new ArrayList<>(deviceSet));

            activityTableObj.setBarcodeDTOS(packageBarcodeDTOS);
        } else {
            // An empty list rather than null, so callers can iterate the barcodes without
            // checking.
            activityTableObj.setBarcodeDTOS(Collections.emptyList());
            if (LOG.isDebugEnabled()) {
                // The object scan time must be non-null here; with DEBUG on, a null value would
                // throw.
                LOG.debug("No barcodes read for package - system: {}, scan time: {}", dacqObj.getDeviceName(), dacqObj.getObjectScanTime().toInstant());
            }
        }
        if (LOG.isInfoEnabled()) {
            final Duration duration = Duration.between(start, Instant.now());
            LOG.info("It took {}ms to convert the Object Data", duration.toMillis());
        }
        return activityTableObj;
    }

    /**
     * Wraps updateActivityTableDTO for search results: any exception is logged and swallowed, so
     * the caller gets the DTO in whatever state the update reached, and the timing is logged only
     * when the update finished.
     */
    public void updateActivityTableDTOFromSearch(final ActivityTableDTO object, final String locale) {
        Instant start = Instant.now();
        try {
            updateActivityTableDTO(object, locale);
            if (LOG.isInfoEnabled()) {
                final Duration duration = Duration.between(start, Instant.now());
                LOG.info("It took {}ms to convert the Object Data for search", duration.toMillis());
            }
        } catch (final Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Decodes a read list into a set of values and joins them with commas for display.
     */
    public static String decodeReadList(final String readlist) {
        return convertSetToString(CommonUtils.decodeReadList(readlist));
    }

    /**
     * Joins values with ", " in the set's iteration order, e.g. {"1","3"} gives "1, 3"; null or
     * empty gives "".
     */
    private static String convertSetToString(final Set<String> values) {
        final StringBuilder result = new StringBuilder();
        if (values == null || values.isEmpty()) {
            return "";
        }
        values.forEach(value -> {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(value);
        });
        return result.toString();
    }

    /**
     * Returns null only for a null object, which never happens from convertToActivityTableDTO
     * because it rejects null first.
     */
    private ObjectDetailsDTO generateObjectDetailsDTO(final SystemConfigUIDTO system, final ObjectData dacqObj, final String locale) {
        if (dacqObj == null) {
            return null;
        }
        final ObjectDetailsDTO packageDetailsDTO = new ObjectDetailsDTO();
        packageDetailsDTO.setId(dacqObj.getId());
        packageDetailsDTO.setSystemId(system.getSystemId());
        packageDetailsDTO.setSystemLabel(system.getSystemLabel());
        packageDetailsDTO.setSystemName(system.getSystemName());
        packageDetailsDTO.setFileName(dacqObj.getFileName());
        // Date added is derived from the object scan time, which must be set; the flags differ
        // from those used in updateActivityTableDTO.
        packageDetailsDTO.setDateAdded(this.convertorUtility.createDateDTO(dacqObj.getObjectScanTime().toInstant(), false, true, locale));
        packageDetailsDTO.setBeltSpeed(new UnitDataDTO(dacqObj.getObjectSpeed(), dacqObj.getObjectSpeedUnit()));
        // Length, width and height are read from the dimensions map by fixed keys; with no map, or
        // no entry, the value is null and the shared unit is still kept.
        packageDetailsDTO.setLength(new UnitDataDTO(dacqObj.getObjectDimensions() != null ? dacqObj.getObjectDimensions().get("OBJECT_LENGTH") : null,
                dacqObj.getObjectDimensionsUnit()));
        packageDetailsDTO.setWidth(new UnitDataDTO(dacqObj.getObjectDimensions() != null ? dacqObj.getObjectDimensions().get("OBJECT_WIDTH") : null,
                dacqObj.getObjectDimensionsUnit()));
        packageDetailsDTO.setHeight(new UnitDataDTO(dacqObj.getObjectDimensions() != null ? dacqObj.getObjectDimensions().get("OBJECT_HEIGHT") : null,
                dacqObj.getObjectDimensionsUnit()));
        packageDetailsDTO.setAngle(new UnitDataDTO(dacqObj.getAngle(), dacqObj.getAngleUnit()));
        packageDetailsDTO.setGap(new UnitDataDTO(dacqObj.getObjectGapValue(), dacqObj.getObjectGapUnit()));
        packageDetailsDTO.setWeight(new UnitDataDTO(dacqObj.getObjectWeightValue(), dacqObj.getObjectWeightUnit()));

        packageDetailsDTO.setPoly(new Poly(dacqObj.getPolyUnit(), dacqObj.getPositions()));

        packageDetailsDTO.setBoxFactor(ObjectDetailsConverter.getBoxFactorFromObjectData(dacqObj));

        final Set<String> objectConditions = dacqObj.getObjectConditions();

        // The conditions set must be non-null, or toArray throws.
        packageDetailsDTO.setConditions(objectConditions.toArray(new String[objectConditions.size()]));
        packageDetailsDTO.setHostMessage(dacqObj.getObjectHostMessage());
        packageDetailsDTO.setVcc(dacqObj.getVcc());
        packageDetailsDTO.setSeqnb(dacqObj.getSeqnb());
        packageDetailsDTO.setObjectId(dacqObj.getObjectId());
        packageDetailsDTO.setObjectIndex(dacqObj.getObjectIndex());
        packageDetailsDTO.setIncrement(dacqObj.getIncrement());
        packageDetailsDTO.setDeviceList(dacqObj.getDeviceList());
        
        // Object scan time is required and is the fallback for the MSC and image scan times below.
        packageDetailsDTO.setObjectScanTime(dacqObj.getObjectScanTime().toInstant());
        if (dacqObj.getMscScanTime() != null) {
            packageDetailsDTO.setMscScanTime(dacqObj.getMscScanTime().toInstant());
        } else {
            packageDetailsDTO.setMscScanTime(dacqObj.getObjectScanTime().toInstant());
        }
        if (dacqObj.getImageScanTime() != null) {
            packageDetailsDTO.setImageScanTime(dacqObj.getImageScanTime().toInstant());
        } else {
            packageDetailsDTO.setImageScanTime(dacqObj.getObjectScanTime().toInstant());
        }
        // Runs after all three scan times are set, because it builds labelled date objects from
        // them.
        formatTimeInPackageDetail(packageDetailsDTO, locale);
        packageDetailsDTO.setObjectSecondaryId(dacqObj.getObjectSecondaryId());
        return packageDetailsDTO;
    }

    /**
     * Creates one DateDTO per scan time and labels it with the locale-formatted text from
     * dateParser.
     */
    private void formatTimeInPackageDetail(final ObjectDetailsDTO packageDetailsDTO, final String locale) {
        final DateDTO imageScanTimeObj = new DateDTO(packageDetailsDTO.getImageScanTime(), null);
        imageScanTimeObj.setLabel(dateParser.parseDate(packageDetailsDTO.getImageScanTime(), false, true, locale));
        packageDetailsDTO.setImageScanTimeObj(imageScanTimeObj);

        final DateDTO objectScanTimeObj = new DateDTO(packageDetailsDTO.getObjectScanTime(), null);
        objectScanTimeObj.setLabel(dateParser.parseDate(packageDetailsDTO.getObjectScanTime(), false, true, locale));
        packageDetailsDTO.setObjectScanTimeObj(objectScanTimeObj);

        final DateDTO mscScanTimeObj = new DateDTO(packageDetailsDTO.getMscScanTime(), null);
        mscScanTimeObj.setLabel(dateParser.parseDate(packageDetailsDTO.getMscScanTime(), false, true, locale));
        packageDetailsDTO.setMscScanTimeObj(mscScanTimeObj);
    }

    /**
     * One UDF DTO per map entry, in the map's key order; a null map gives an empty list.
     */
    private List<ObjectUdfDataDTO> generatePackageUdfDataDTO(final Map<String, String> udfData) {
        if (udfData == null) {
            return Collections.emptyList();
        }
        final List<ObjectUdfDataDTO> packageUdfDataDTOS = new ArrayList<>(udfData.size());
        udfData.keySet().forEach(key -> {
            final ObjectUdfDataDTO packageUdfDataDTO = new ObjectUdfDataDTO();
            packageUdfDataDTO.setUdfId(key);
            packageUdfDataDTO.setValue(udfData.get(key));
            packageUdfDataDTOS.add(packageUdfDataDTO);
        });
        return packageUdfDataDTOS;
    }

    /**
     * Builds one barcode DTO from a valid code; quality and feature vector are set only when the
     * Norca result quality exists. The devices come from both the code's devices and its read
     * list, unlike the update path, which uses only the read list.
     */
    private ObjectBarcodeDTO generatePackageBarcodeDTO(final CodeValid code, final Map<String, String> barcodeTranslations,
            final Map<Integer, DeviceUIDTO> deviceMap) {
        if (code == null) {
            return null;
        }
        final ObjectBarcodeDTO packageBarcodeDTO = new ObjectBarcodeDTO();
        packageBarcodeDTO.setValue(code.getBc());
        packageBarcodeDTO.setType(barcodeDataConverter.generateBarcodeType(code.getId(), barcodeTranslations));
        packageBarcodeDTO.setPosition(code.getBarcodePos());
        final Norca barcodeNorca = code.getNorca();
        final Float resultQuality = barcodeNorca != null ? barcodeNorca.getResultQuality() : null;
        if (resultQuality != null) {
            packageBarcodeDTO.setQuality(resultQuality.toString());
            packageBarcodeDTO.setFeatureVector(barcodeNorca.getFeatureVector());
        }

        packageBarcodeDTO.setConditions(CommonUtils.splitConditionsbyComma(code.getCondition()));
        final List<DisplayDeviceDTO> devices = barcodeDataConverter.generateDevicesDTO(code.getDevices(), code.getReadlist(), deviceMap);
        packageBarcodeDTO.setDevices(devices);
        final String bestDevice = code.getBestDevice();
        // The literal text "null" is treated like a missing best device; any other non-numeric
        // text makes Integer.valueOf throw NumberFormatException, which reaches the caller.
        if (bestDevice != null && !"null".equals(bestDevice)) {
            packageBarcodeDTO.setBestDevice(Integer.valueOf(bestDevice));
        }
        final String cs = code.getCs();
        // Empty or "null" code security text is skipped, and other non-numeric text throws
        // NumberFormatException as well.
        if (!StringUtils.isEmpty(cs) && !"null".equals(cs)) {
            packageBarcodeDTO.setCodeSecurity(Integer.valueOf(cs));
        }
        packageBarcodeDTO.setReadList(code.getReadlist());
        return packageBarcodeDTO;
    }

    /**
     * Setter injection for the four collaborators; all of them must be set before any mapping
     * method runs.
     */
    @Autowired
    public void setConvertorUtility(final IConvertorUtility convertorUtility) {
        this.convertorUtility = convertorUtility;
    }

    @Autowired
    public void setBarcodeDataConverter(final BarcodeDataConverter barcodeDataConverter) {
        this.barcodeDataConverter = barcodeDataConverter;
    }

    @Autowired
    public void setFacilityConfigService(final IFacilityService facilityService) {
        this.facilityService = facilityService;
    }

    @Autowired
    public void setSystemConfigurationService(final ISystemConfigurationService systemConfigurationService) {
        this.systemConfigurationService = systemConfigurationService;
    }

}

/*
 * Turns measured-object records into CSV rows and builds the matching localized header line.
 * getCsvValues maps one ActivityTableDTO to a one-row list. addCsvValues converts a raw export
 * record's units, resolves device names through the system configuration and passes the row to
 * addRow. Both builders lay out the same 23 base columns, then user-defined-field values, then
 * barcode columns, and splice optional girth and longest-side columns in after weight.
 * getCSVHeader builds the header from localized templates, configured user-field names and
 * per-barcode headers, and falls back to fixed English names when the templates give nothing.
 */
package com.galrivio.ilcore.util.csv;

import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.as.models.common.v1.Poly;
import com.galrivio.as.models.common.v1.UnitDataDTO;
import com.galrivio.il.commons.model.global.config.DeviceUIDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.il.commons.objects.dto.ObjectDataExportDTO;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.util.Constants;
import com.galrivio.ilcore.util.ObjectDataMapper;
import com.galrivio.ilcore.util.convertor.BarcodeDataConverter;
import com.galrivio.ilcore.util.convertor.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Prototype scope gives each injection or lookup its own instance, so state kept by one instance
 * is not shared between exports.
 */
@Component(value = "csv")
@Scope(value = ConfigurableListableBeanFactory.SCOPE_PROTOTYPE)
public class ObjectDataCSVParser extends BaseCSVParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectDataCSVParser.class);

    /**
     * Used to find the system for a record's device name, whose device map then resolves device
     * numbers to names.
     */
    @Autowired
    private ISystemConfigurationService systemConfigurationService;
    @Autowired
    private ObjectDataMapper objectDataMapper;
    /**
     * Only used when a valid code carries no device list, to derive devices from its read list.
     */
    @Autowired
    private BarcodeDataConverter barcodeDataConvertor;

    /**
     * Fallback used only when the localized header comes out empty. Its 23 names follow the base
     * column order of both row builders and include no girth, longest-side or user-field columns.
     */
    private static final String CSV_HEADER_NAMES =
        "System Name, Object Index, Date Added, VCC, SEQNB, "
            + "Filename, Belt Speed, Length, Width, Height, "
            + "Weight,Angle, Gap, Volume, Poly, "
            + "Box Factor, Device Names, User Fields, Conditions, Host Message, Measuring State 1, Measuring State 2, Measuring State 3";


    /**
     * Fixed fallback for three barcodes with four columns each. It is appended whenever BARCODE is
     * licensed, whatever the barcodeCount preference says.
     */
    private static final String CSV_HEADERS_BARCODE =
        "Barcode 1 Code, Barcode 1 Type, Barcode 1 Conditions, Barcode 1 Norca Features," +
            " Barcode 2 Code, Barcode 2 Type, Barcode 2 Conditions, Barcode 2 Norca Features," +
            " Barcode 3 Code, Barcode 3 Type, Barcode 3 Conditions, Barcode 3 Norca Features";

    /**
     * Returns exactly one row, or an empty list when there is no object detail. The barcode
     * columns are filled from objectPreferences rather than an options list.
     */
    @Override
    @PreAuthorize("hasLicenseFeature('DATA_EXPORT/CSV')")
    List<List<String>> getCsvValues(ActivityTableDTO details, Map<String, String> objectPreferences, String locale) {
        if (details == null || details.getObjectDetailsDTO() == null) {
            return Collections.emptyList();
        }
        // A UDF without a value maps to null, and a repeated UDF id keeps its last value.
        Map<String, String> udfsMap = details.getUdfDataDTOS().stream().collect(HashMap::new,
            (map, udf) -> map.put(udf.getUdfId(), udf.getValue()), HashMap::putAll);
        String udfs = getUserDefinedFieldsValue(udfsMap);
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        row.addAll(Arrays.asList(getStringValue(details.getObjectDetailsDTO().getSystemName()),
            getStringValue(details.getObjectDetailsDTO().getObjectIndex()),
            getStringValue(details.getObjectDetailsDTO().getDateAdded().getLabel()),
            getStringValue(details.getObjectDetailsDTO().getVcc()),
            getStringValue(details.getObjectDetailsDTO().getSeqnb()),
            getStringValue(details.getObjectDetailsDTO().getFileName()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getBeltSpeed()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getLength()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getWidth()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getHeight()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getWeight()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getAngle()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getGap()),
            getStringValueFromUnit(details.getObjectDetailsDTO().getRealVolume()),
            getPositionsAsStringValue(details.getObjectDetailsDTO().getPoly()),
            getStringValue(details.getObjectDetailsDTO().getBoxFactor()),
            getDeviceNamesAsStringValues(details.getObjectDetailsDTO().getDevices(), locale),
            getUdfAsStringValue(details.getUdfDataDTOS()),
            getStringValue(details.getObjectDetailsDTO().getConditions(), c -> "{" + String.join(", ", c) + "}"),
            getStringValue(details.getObjectDetailsDTO().getHostMessage()),
            getStringValue(details.getObjectDetailsDTO().getMeasuringState_1()),
            getStringValue(details.getObjectDetailsDTO().getMeasuringState_2()),
            getStringValue(details.getObjectDetailsDTO().getMeasuringState_3())));
        // The joined user-field values are added only when non-empty, so an object without UDF
        // data gets no user-field columns here.
        if (!ObjectUtils.isEmpty(udfs)) {
            row.addAll(Arrays.asList(udfs));
        }
        // optional girth and longest side columns go right after the weight column
        if (details.getObjectDetailsDTO().getGirth() != null) {
            // Index 11 is where angle sits (0 system name up to 10 weight), so inserting here
            // shifts angle and every later column, including user fields, one place right.
            row.add(11, getStringValueFromUnit(details.getObjectDetailsDTO().getGirth()));
        }
        if (details.getObjectDetailsDTO().getLongestSide() != null) {
            // Without a girth column, longest side goes to 11, directly after weight.
            row.add(details.getObjectDetailsDTO().getGirth() != null ? 12 : 11,
                getStringValueFromUnit(details.getObjectDetailsDTO().getLongestSide()));
        }
        // Barcode columns are appended last, after the inserts, so their position does not depend
        // on girth or longest side.
        row.addAll(Arrays.asList(getBarcodesAsStringValue(details.getBarcodeDTOS(), objectPreferences, locale)));
        rows.add(row);
        return rows;
    }

    /**
     * Builds one row from a raw export record and hands it to addRow instead of returning it.
     * Records whose device name matches no configured system are dropped silently.
     */
    @Override
    @PreAuthorize("hasLicenseFeature('DATA_EXPORT/CSV')")
    public void addCsvValues(ObjectDataExportDTO dacqObj, String locale, String unitSystemType, List<String> options, Map<String, String> objectPreferences, int rowNumber) {

        Optional<SystemConfigUIDTO> system = systemConfigurationService.getSystemByName(dacqObj.getDeviceName(), null);
        if (system.isEmpty()) {
            return;
        }
        Set<String> deviceNames = new HashSet<>();
        collectDeviceNames(dacqObj, system, deviceNames);

        // Each value is wrapped with its own unit before conversion. Only the length-type values
        // (length, width, height, gap, girth, longest side) take unitSystemType; speed, weight,
        // angle and volume converters are called without it.
        UnitDataDTO speed = new UnitDataDTO(dacqObj.getObjectSpeed(), dacqObj.getObjectSpeedUnit());
        UnitConverter.speedConverter(speed);
        UnitDataDTO length = new UnitDataDTO(dacqObj.getObjectDimensions().get("OBJECT_LENGTH"), dacqObj.getObjectDimensionsUnit());
        UnitConverter.lengthConverter(length, unitSystemType);
        UnitDataDTO width = new UnitDataDTO(dacqObj.getObjectDimensions().get("OBJECT_WIDTH"), dacqObj.getObjectDimensionsUnit());
        UnitConverter.lengthConverter(width, unitSystemType);
        UnitDataDTO height = new UnitDataDTO(dacqObj.getObjectDimensions().get("OBJECT_HEIGHT"), dacqObj.getObjectDimensionsUnit());
        UnitConverter.lengthConverter(height, unitSystemType);
        UnitDataDTO weight = new UnitDataDTO(dacqObj.getObjectWeightValue(), dacqObj.getObjectWeightUnit());
        UnitConverter.weightConverter(weight);
        UnitDataDTO angle = new UnitDataDTO(dacqObj.getAngle(), dacqObj.getAngleUnit());
        UnitConverter.angleConverter(angle);
        UnitDataDTO gap = new UnitDataDTO(dacqObj.getObjectGapValue(), dacqObj.getObjectGapUnit());
        UnitConverter.lengthConverter(gap, unitSystemType);
        UnitDataDTO realVolume = new UnitDataDTO(dacqObj.getRealVolume(), dacqObj.getRealVolumeUnit());
        UnitConverter.volumeConverter(realVolume);

        // Set semantics mean duplicate user-field strings appear once, in no fixed order.
        Set<String> udfs = getUdfsAsStringValue(dacqObj.getUdfFields());


        Poly poly = new Poly(dacqObj.getPolyUnit(), dacqObj.getPositions());
        UnitConverter.polyConverter(poly);

        UnitDataDTO girth = null;
        UnitDataDTO longestSide = null;
        // Girth and longest side are added only when their key exists. The base dimensions are
        // read with get, so a missing key gives a null value rather than skipping the column.
        if (dacqObj.getObjectDimensions().containsKey("girth")) {
            girth = new UnitDataDTO(dacqObj.getObjectDimensions().get("girth"), dacqObj.getObjectDimensionsUnit());
            UnitConverter.lengthConverter(girth, unitSystemType);
        }
        if (dacqObj.getObjectDimensions().containsKey("longestSide")) {
            longestSide = new UnitDataDTO(dacqObj.getObjectDimensions().get("longestSide"), dacqObj.getObjectDimensionsUnit());
            UnitConverter.lengthConverter(longestSide, unitSystemType);
        }

        // A LinkedList is used because girth and longest side are later inserted at fixed indices.
        // Volume uses the floating-unit formatter, and conditions are joined without the braces
        // used by getCsvValues.
        List<String> row = new LinkedList<>(Arrays.asList(getStringValue(dacqObj.getDeviceName()),
            getStringValue(dacqObj.getObjectIndex()),
            getStringValue(this.getConvertorUtility().createDateDTO(dacqObj.getObjectScanTime().toInstant(), false, true, locale).getLabel()),
            getStringValue(dacqObj.getVcc()),
            getStringValue(dacqObj.getSeqnb()),
            getStringValue(objectDataMapper.getFileNameString(dacqObj.getFileName(), dacqObj.getImageScanTime(), dacqObj.getObjectIndex(), system.get())),
            getStringValueFromUnit(speed),
            getStringValueFromUnit(length),
            getStringValueFromUnit(width),
            getStringValueFromUnit(height),
            getStringValueFromUnit(weight),
            getStringValueFromUnit(angle),
            getStringValueFromUnit(gap),
            getStringValueFromFloatingUnit(realVolume),
            getPositionsAsStringValue(poly),
            getStringValue(dacqObj.getBoxFactor()),
            getStringValue(deviceNames.toArray(new String[deviceNames.size()]), d -> String.join(", ", d)),
            getStringValue(udfs.toArray(new String[udfs.size()]), u -> String.join(", ", u)),
            getStringValue(dacqObj.getObjectConditions().toArray(new String[dacqObj.getObjectConditions().size()]), c -> String.join(", ", c)),
            getStringValue(dacqObj.getObjectHostMessage()),
            getStringValue(dacqObj.getMeasuringState_1()),
            getStringValue(dacqObj.getMeasuringState_2()),
            getStringValue(dacqObj.getMeasuringState_3())));
        // The user-field columns depend on whether any UDFs are configured (getUdfs), not on
        // whether this record has values. Every row therefore carries the same user-field columns
        // as the header.
        if (!ObjectUtils.isEmpty(getUdfs())) {
            row.addAll(Arrays.asList(getUserDefinedFieldsValue(dacqObj.getUdfFields())));
        }
        // optional girth and longest side columns go right after the weight column
        if (girth != null) {
            // Same splice as in getCsvValues. With both present, girth ends at 11 and longest side
            // at 12, and angle moves to 13.
            row.add(11, getStringValueFromUnit(girth));
        }
        if (longestSide != null) {
            row.add(girth != null ? 12 : 11, getStringValueFromUnit(longestSide));
        }

        row.addAll(Arrays.asList(getBarcodesAsStringValue(dacqObj.getBarCodes(), options, objectPreferences, locale)));
        addRow(row);
    }

    /**
     * The header order mirrors the row builders: the base template, then user-field names, then
     * per-barcode headers.
     */
    @Override
    @PreAuthorize("hasLicenseFeature('DATA_EXPORT/CSV')")
    String getCSVHeader(String locale, Map<String, String> preferences) {
        StringBuffer localizedHeaders = new StringBuffer(this.getCSVHeader("csv", locale));

        // A byOverMax preference of "true" swaps in the over-max base template. Any other value,
        // or no preferences, keeps the plain one.
        if (!ObjectUtils.isEmpty(preferences) && Boolean.valueOf(preferences.get("byOverMax"))) {
            localizedHeaders = new StringBuffer(this.getCSVHeader("csv-overmax", locale));
        }
        localizedHeaders.append(this.getUdfColumnNames());
        // Only an empty result here leads to the fixed English fallback below.
        if (!StringUtils.isEmpty(localizedHeaders)) {
            if (this.getLicenseService().hasFeature("BARCODE")) {
                int barcodeCountLimit = Constants.DEFAULT_BARCODE_COUNT_LIMIT;
                boolean includeNorca = false;
                if (preferences != null) {
                    // A non-numeric barcodeCount is logged and leaves the limit at the default,
                    // because the failed assignment never happens.
                    try {
                        barcodeCountLimit = preferences.containsKey("barcodeCount") ? java.lang.Integer.valueOf(preferences.get("barcodeCount")) : Constants.DEFAULT_BARCODE_COUNT_LIMIT;
                    } catch (NumberFormatException e) {
                        LOGGER.error("barcodeCount parameter is not a valid number");
                    }
                    // Boolean.valueOf returns false for null or any text other than "true",
                    // ignoring case.
                    includeNorca = Boolean.valueOf(preferences.get("includeNorca"));
                }

                // With barcodeCount "2" and includeNorca "true", this appends ", barcode 1, norca
                // 1, barcode 2, norca 2". A count of zero or below appends no barcode headers.
                for (int barcodeCount = 1; barcodeCount <= barcodeCountLimit; barcodeCount++) {

                    String barcodeHeaders = this.getCSVHeader("csv-barcode", locale, barcodeCount);
                    // A barcode index with an empty template is skipped entirely, including its
                    // norca header.
                    if (!StringUtils.isEmpty(barcodeHeaders)) {
                        localizedHeaders = localizedHeaders
                            .append(", ").append(barcodeHeaders);
                        if(includeNorca) {
                            String norcaHeader = this.getCSVHeader("csv-norca", locale, barcodeCount);
                            localizedHeaders = localizedHeaders
                                .append(", ").append(norcaHeader);
                        }
                    }
                }

            }
            return localizedHeaders.toString();
        }
        if (this.getLicenseService().hasFeature("BARCODE")) {
            return CSV_HEADER_NAMES + ", " + CSV_HEADERS_BARCODE;
        }
        return CSV_HEADER_NAMES;
    }

    @Override
    @PreAuthorize("hasLicenseFeature('DATA_EXPORT/CSV')")
    String getFileName() {
        return "ObjectData.csv";
    }

    /**
     * Collects each device name tied to a valid barcode into the shared set, which drops
     * duplicates. Nothing is added when the record has no valid codes.
     */
    private void collectDeviceNames(ObjectDataExportDTO dacqObj, Optional<SystemConfigUIDTO> system, Set<String> deviceNames) {
        if (system.isPresent() && !ObjectUtils.isEmpty(dacqObj.getBarCodes().getCodevalid())) {
            Map<Integer, DeviceUIDTO> deviceMap = system.get().getDeviceMap();
            dacqObj.getBarCodes().getCodevalid().forEach(e -> {
                if (!ObjectUtils.isEmpty(e.getDevices())) {
                    e.getDevices().forEach(device -> {
                        // Device numbers missing from the system's device map are skipped, not
                        // written as numbers.
                        DeviceUIDTO assignedDevice = deviceMap.get(device.getDeviceNumber());
                        if (assignedDevice != null) {
                            deviceNames.add(assignedDevice.getDeviceName());
                        }
                    });
                } else {
                    // Without an explicit device list, devices are derived from the code's read
                    // list against the same device map.
                    List<DisplayDeviceDTO> devices = barcodeDataConvertor.generateDevicesDTO(e.getReadlist(), deviceMap);
                    devices.forEach(device -> {
                        if (!StringUtils.isEmpty(device.getDeviceName())) {
                            deviceNames.add(device.getDeviceName());
                        } else {
                            // A derived device with no name is written as its device number, e.g.
                            // "3".
                            deviceNames.add(String.valueOf(device.getDeviceNumber()));
                        }
                    });
                }
            });
        }
    }

    /**
     * Each configured user field adds ", " plus its name, so the result can be appended directly
     * after the base header. It is empty when no UDFs are configured.
     */
    private String getUdfColumnNames() {
        StringBuilder udfColumnNames = new StringBuilder();
        if (!ObjectUtils.isEmpty(this.getUdfs())) {
            this.getUdfs().forEach((key, value) -> {
                udfColumnNames.append(", ");
                udfColumnNames.append(value.getName());
            });
            return udfColumnNames.toString();
        }
        return udfColumnNames.toString();
    }
}

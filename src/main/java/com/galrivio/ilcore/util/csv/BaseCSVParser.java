/*
 * Builds one CSV export in memory and writes it to a temporary file. A subclass turns each object
 * into a list of already-escaped cells and hands it to addRow. createCsvFile then writes the
 * localized header and every stored row, one per line, in the order added. The protected helpers
 * turn measured values, positions, devices, user defined fields and barcodes into cells, and every
 * one of them goes through escape, so a row can be joined with bare commas. The udfs map, filled
 * by subclasses through getUdfs, fixes the order of the user-defined-field columns, and the
 * barcode helpers read the barcodeCount and includeNorca preferences.
 */
package com.galrivio.ilcore.util.csv;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.common.v1.ActivityTableDTO;
import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.as.models.common.v1.FeatureVectorDTO;
import com.galrivio.as.models.common.v1.ObjectBarcodeDTO;
import com.galrivio.as.models.common.v1.ObjectUdfDataDTO;
import com.galrivio.as.models.common.v1.Poly;
import com.galrivio.as.models.common.v1.UnitDataDTO;
import com.galrivio.il.commons.model.global.config.UdfDTO;
import com.galrivio.il.commons.objects.BarCode;
import com.galrivio.il.commons.objects.CodeValid;
import com.galrivio.il.commons.objects.Norca;
import com.galrivio.il.commons.objects.dto.ObjectDataExportDTO;
import com.galrivio.ilcore.service.ILocalizedMessagesService;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the CSV exports. A subclass supplies the header, the file name and the cells of a row;
 * this class collects the rows and writes the file. Every cell text is CSV-escaped (quoted when it
 * holds a comma, quote or line break), so rows are joined with plain commas.
 */
public abstract class BaseCSVParser {

    private static final Logger LOG = LoggerFactory.getLogger(BaseCSVParser.class);

    /**
     * Joins the cells of a row; a plain comma is enough because every cell has already been
     * escaped.
     */
    private static final String SEPARATOR = ",";
    /**
     * Joins items inside one cell; it contains a comma, so any cell built from two or more items
     * ends up quoted by escape.
     */
    private static final String LIST_SEPARATOR = ", ";
    /**
     * Key of the header text in the localized label map of a category.
     */
    private static final String HEADER_KEY = "header";
    /**
     * Barcodes exported per object when the barcodeCount preference is absent, null or not an
     * integer.
     */
    private static final int DEFAULT_BARCODE_COUNT = 3;

    /**
     * One inner list per data line, each cell already escaped. The list is private, so subclasses
     * add lines only through addRow, and createCsvFile does not clear it, so a second call writes
     * the same rows again.
     */
    private final List<List<String>> rows = new ArrayList<>();

    /**
     * Exported user defined fields by id. getUdfs hands out this very map for subclasses to fill,
     * and its insertion order is the order of the UDF columns.
     */
    private Map<String, UdfDTO> udfs = new LinkedHashMap<>();

    /**
     * These three fields are filled by Spring field injection, so they are set only on instances
     * Spring creates; an instance made with new leaves them null.
     */
    @Autowired
    private IConvertorUtility convertorUtility;

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    /**
     * @param details an object of the activity table
     * @param objectPreferences the export preferences
     * @param locale the locale
     * @return the rows of the object
     */
    abstract List<List<String>> getCsvValues(ActivityTableDTO details, Map<String, String> objectPreferences, String locale);

    /**
     * Adds the row of an exported object.
     *
     * @param dacqObj the object as DACQ exported it
     * @param locale the locale
     * @param unitSystemType the unit system of the lengths
     * @param options the export options
     * @param objectPreferences the export preferences
     * @param rowNumber the number of the row
     */
    public abstract void addCsvValues(ObjectDataExportDTO dacqObj, String locale, String unitSystemType, List<String> options,
            Map<String, String> objectPreferences, int rowNumber);

    /**
     * @param locale the locale
     * @param preferences the export preferences
     * @return the header line
     */
    abstract String getCSVHeader(String locale, Map<String, String> preferences);

    /**
     * @return the file name of the export
     */
    abstract String getFileName();

    /**
     * Writes the header and the rows added so far into a new temporary file named after
     * {@link #getFileName()}; the caller deletes it.
     *
     * @param locale the locale of the header
     * @param preferences the export preferences
     * @return the file
     * @throws IOException if the file cannot be written
     */
    public File createCsvFile(String locale, Map<String, String> preferences) throws IOException {
        String fileName = getFileName();
        // For "objects.csv" the prefix is "objects_" and the suffix ".csv", giving objects_<random
        // digits>.csv in the system temp folder. File.createTempFile needs a prefix of at least
        // three characters, so a one-character base name such as "a.csv" throws
        // IllegalArgumentException. A name without a dot keeps its whole text as the prefix and
        // gets "." as the suffix.
        File file = File.createTempFile(StringUtils.substringBeforeLast(fileName, ".") + "_", "." + StringUtils.substringAfterLast(fileName, "."));
        // UTF-8 whatever the platform default is. Try-with-resources flushes and closes the writer
        // before the file is returned; if writing fails, the exception propagates and the
        // temporary file already created stays on disk.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            // The header comes from the subclass and is written as given, without escaping.
            writer.write(getCSVHeader(locale, preferences));
            // System.lineSeparator, so line endings follow the platform: CRLF on Windows, LF
            // elsewhere.
            writer.write(System.lineSeparator());
            for (List<String> row : rows) {
                // Cells are joined with no further escaping, so a cell that is itself several
                // joined cells, as from getUserDefinedFieldsValue, spreads over several columns.
                writer.write(String.join(SEPARATOR, row));
                writer.write(System.lineSeparator());
            }
        }
        LOG.info("Wrote {} rows into {}", rows.size(), file);
        return file;
    }

    /**
     * @param row the cells of a row, already escaped
     */
    protected void addRow(List<String> row) {
        // The list is stored as given, not copied, so later changes by the caller show in the
        // file.
        rows.add(row);
    }

    /**
     * @return the user defined fields exported as columns, by id
     */
    protected Map<String, UdfDTO> getUdfs() {
        return udfs;
    }

    /**
     * @return the date formatting helper
     */
    protected IConvertorUtility getConvertorUtility() {
        return convertorUtility;
    }

    /**
     * @return the licence component
     */
    protected ILicenseService getLicenseService() {
        return licenseService;
    }

    /**
     * @param category the message category, e.g. "csv"
     * @param locale the locale
     * @return the localized header of the category, empty when there is none
     */
    protected String getCSVHeader(String category, String locale) {
        try {
            // The header is the "header" entry of the category's label map; a missing entry gives
            // an empty string.
            String header = localizedMessagesService.getLocalizedLabelsMap(category, locale).get(HEADER_KEY);
            return header == null ? StringUtils.EMPTY : header;
        } catch (BaseException e) {
            LOG.warn("No CSV header for {} in locale {}: {}", category, locale, e.getMessage());
            return StringUtils.EMPTY;
        }
    }

    /**
     * @param category the message category, e.g. "csv-barcode"
     * @param locale the locale
     * @param barcodeNumber the number of the barcode, filled in for {0}
     * @return the localized header, empty when there is none
     */
    protected String getCSVHeader(String category, String locale, int barcodeNumber) {
        String header = getCSVHeader(category, locale);
        // MessageFormat puts the number into {0} with locale number formatting and reads single
        // quotes as quoting, so a literal apostrophe in the header must be doubled. For example,
        // "Barcode {0}" with 2 gives "Barcode 2". An empty header skips formatting.
        return header.isEmpty() ? header : MessageFormat.format(header, barcodeNumber);
    }

    /**
     * @param value any value
     * @return its text, escaped; empty for null
     */
    protected String getStringValue(Object value) {
        // String.valueOf uses toString, so numbers, enums and booleans print in their Java form,
        // e.g. a double 3 prints as 3.0.
        return escape(value == null ? null : String.valueOf(value));
    }

    /**
     * @param <T> the value type
     * @param value a value
     * @param toText how to turn it into text
     * @return the escaped text; empty for null
     */
    protected <T> String getStringValue(T value, Function<T, String> toText) {
        // The converter runs only on non-null values, so it needs no null check of its own; if it
        // returns null, the cell is empty.
        return escape(value == null ? null : toText.apply(value));
    }

    /**
     * @param unitData a measured value
     * @return the value with two decimals at most and its unit, e.g. "12.5 mm"
     */
    protected String getStringValueFromUnit(UnitDataDTO unitData) {
        // A missing DTO or a missing value gives an empty cell; a value with no unit is still
        // printed.
        if (unitData == null || unitData.getValue() == null) {
            return StringUtils.EMPTY;
        }
        // Rounds half up to two decimals, then drops trailing zeros; toPlainString avoids exponent
        // form. For example, 12.345 becomes 12.35, 12.50 becomes 12.5, and 100.00 becomes "100"
        // rather than "1E+2".
        String value = BigDecimal.valueOf(unitData.getValue()).setScale(2, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return escape(withUnit(value, unitData));
    }

    /**
     * @param unitData a measured value
     * @return the value in full and its unit, e.g. "1234.567 mm³"
     */
    protected String getStringValueFromFloatingUnit(UnitDataDTO unitData) {
        if (unitData == null || unitData.getValue() == null) {
            return StringUtils.EMPTY;
        }
        // No rounding: every digit of the value's decimal form is kept and only trailing zeros are
        // dropped, e.g. 0.125000 becomes 0.125.
        return escape(withUnit(BigDecimal.valueOf(unitData.getValue()).stripTrailingZeros().toPlainString(), unitData));
    }

    /**
     * @param poly the corner positions of an object
     * @return the positions and their unit, e.g. "[1.0, 2.0] mm"
     */
    protected String getPositionsAsStringValue(Poly poly) {
        if (poly == null || poly.getPositions() == null) {
            return StringUtils.EMPTY;
        }
        // Each position is printed with String.valueOf. The list separator holds a comma, so with
        // two or more positions the cell is always quoted, e.g. [1.0, 2.0] mm ends up wrapped in
        // double quotes.
        String positions = poly.getPositions().stream().map(String::valueOf).collect(Collectors.joining(LIST_SEPARATOR, "[", "]"));
        return escape(StringUtils.isEmpty(poly.getUnit()) ? positions : positions + " " + poly.getUnit());
    }

    /**
     * @param devices the devices that read the object
     * @param locale the locale
     * @return their names (or numbers when unnamed), comma separated
     */
    protected String getDeviceNamesAsStringValues(List<DisplayDeviceDTO> devices, String locale) {
        if (devices == null) {
            return StringUtils.EMPTY;
        }
        // An empty device name falls back to the device number; an empty list gives an empty cell.
        return escape(devices.stream().map(device -> StringUtils.isEmpty(device.getDeviceName())
                ? String.valueOf(device.getDeviceNumber()) : device.getDeviceName()).collect(Collectors.joining(LIST_SEPARATOR)));
    }

    /**
     * @param udfData the user defined fields of an object
     * @return "name: value" for each, comma separated
     */
    protected String getUdfAsStringValue(List<ObjectUdfDataDTO> udfData) {
        if (udfData == null) {
            return StringUtils.EMPTY;
        }
        // Each entry is "name: value", where udfName falls back to the id for an unknown or
        // unnamed field, and a null value prints as "null". For example, id u7 named Lot with
        // value 42 gives "Lot: 42".
        return escape(udfData.stream().map(udf -> udfName(udf.getUdfId()) + ": " + udf.getValue())
                .collect(Collectors.joining(LIST_SEPARATOR)));
    }

    /**
     * @param udfFields the user defined fields of an object, id -> value
     * @return "name: value" for each
     */
    protected Set<String> getUdfsAsStringValue(Map<String, String> udfFields) {
        // The null case returns an immutable empty set.
        if (udfFields == null) {
            return Collections.emptySet();
        }
        // Entries are not escaped here, so a caller putting them into a cell must escape them.
        // LinkedHashSet keeps the map's iteration order and drops identical entries.
        Set<String> result = new LinkedHashSet<>();
        udfFields.forEach((id, value) -> result.add(udfName(id) + ": " + value));
        return result;
    }

    /**
     * @param udfValues the user defined fields of an object, id -> value
     * @return one escaped cell per exported user defined field, in column order, joined with the
     *         separator
     */
    protected String getUserDefinedFieldsValue(Map<String, String> udfValues) {
        // Produces one cell per id in udfs, in udfs order, so columns stay aligned when an object
        // lacks a field; values for ids not in udfs are ignored. For example, ids a and b with
        // values {a: "x,y"} give a quoted x,y followed by a comma and an empty cell for b. With no
        // exported fields the result is an empty string.
        return udfs.keySet().stream().map(id -> escape(udfValues == null ? null : udfValues.get(id)))
                .collect(Collectors.joining(SEPARATOR));
    }

    /**
     * @param barcodes the barcodes of an object of the activity table
     * @param objectPreferences the export preferences (barcodeCount, includeNorca)
     * @param locale the locale
     * @return code, type and conditions (and Norca features when asked for) of each barcode
     */
    protected String[] getBarcodesAsStringValue(List<ObjectBarcodeDTO> barcodes, Map<String, String> objectPreferences,
            String locale) {
        List<String> cells = new ArrayList<>();
        // Without the licensed BARCODE feature, or with no barcode list, no cells at all are
        // produced.
        if (!licenseService.hasFeature("BARCODE") || barcodes == null) {
            return new String[0];
        }
        // includeNorca is true only for the text "true" in any case; any other value or a missing
        // key counts as false.
        boolean includeNorca = objectPreferences != null && Boolean.parseBoolean(objectPreferences.get("includeNorca"));
        // At most barcodeCount barcodes are exported, each giving three cells, or four with Norca.
        // So barcodeCount 5, two barcodes and includeNorca give eight cells. Having fewer barcodes
        // than barcodeCount gives fewer cells, not empty padding.
        int count = Math.min(barcodeCount(objectPreferences), barcodes.size());
        for (int i = 0; i < count; i++) {
            ObjectBarcodeDTO barcode = barcodes.get(i);
            cells.add(getStringValue(barcode.getValue()));
            // The type cell shows the label, or the code when the label is empty.
            cells.add(getStringValue(barcode.getType(), type -> StringUtils.isEmpty(type.getLabel()) ? type.getCode() : type.getLabel()));
            // Conditions are joined with ", ", so two conditions A and B give the quoted cell "A,
            // B".
            cells.add(getStringValue(barcode.getConditions(), c -> String.join(LIST_SEPARATOR, c)));
            if (includeNorca) {
                // features turns a vector w=1, h=2 into "w=1; h=2"; the cell is empty when there
                // is no feature vector.
                cells.add(getStringValue(barcode.getFeatureVector(), BaseCSVParser::features));
            }
        }
        return cells.toArray(new String[0]);
    }

    /**
     * @param barCodes the barcodes of an exported object
     * @param options the export options
     * @param objectPreferences the export preferences (barcodeCount, includeNorca)
     * @param locale the locale
     * @return code, type and conditions (and Norca features when asked for) of each valid barcode
     */
    protected String[] getBarcodesAsStringValue(BarCode barCodes, List<String> options, Map<String, String> objectPreferences,
            String locale) {
        // Same licence gate as the other variant, and an empty array when the barcode object holds
        // no list of valid codes.
        if (!licenseService.hasFeature("BARCODE") || barCodes == null || barCodes.getCodevalid() == null) {
            return new String[0];
        }
        boolean includeNorca = objectPreferences != null && Boolean.parseBoolean(objectPreferences.get("includeNorca"));
        List<CodeValid> codes = barCodes.getCodevalid();
        int count = Math.min(barcodeCount(objectPreferences), codes.size());
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CodeValid code = codes.get(i);
            // The cells are bc, id and condition, in the column positions where the other variant
            // writes value, type and conditions.
            cells.add(getStringValue(code.getBc()));
            cells.add(getStringValue(code.getId()));
            cells.add(getStringValue(code.getCondition()));
            if (includeNorca) {
                Norca norca = code.getNorca();
                // A missing Norca still adds an empty cell, so every barcode keeps four cells when
                // includeNorca is set.
                cells.add(getStringValue(norca == null ? null : norca.getFeatureVector(), BaseCSVParser::features));
            }
        }
        return cells.toArray(new String[0]);
    }

    /**
     * A missing map or key gives 3. A value that is null or not an integer also gives 3, since
     * Integer.parseInt throws NumberFormatException for both. Negative values are clamped to 0.
     * For example, "-2" gives 0, "abc" gives 3 and "5" gives 5.
     */
    private static int barcodeCount(Map<String, String> objectPreferences) {
        if (objectPreferences == null || !objectPreferences.containsKey("barcodeCount")) {
            return DEFAULT_BARCODE_COUNT;
        }
        try {
            return Math.max(0, Integer.parseInt(objectPreferences.get("barcodeCount")));
        } catch (NumberFormatException e) {
            return DEFAULT_BARCODE_COUNT;
        }
    }

    /**
     * Called only through getStringValue, so the list is never null here; a null name or value
     * prints as "null".
     */
    private static String features(List<FeatureVectorDTO> features) {
        return features.stream().map(f -> f.getName() + "=" + f.getValue()).collect(Collectors.joining("; "));
    }

    /**
     * Falls back to the id when the field is not in udfs or has an empty name.
     */
    private String udfName(String id) {
        UdfDTO udf = udfs.get(id);
        return udf == null || StringUtils.isEmpty(udf.getName()) ? id : udf.getName();
    }

    private static String withUnit(String value, UnitDataDTO unitData) {
        // Prefers the unit label over the unit code; without either, the number stands alone. For
        // example, 12.5 with unit mm gives "12.5 mm".
        String unit = StringUtils.isEmpty(unitData.getUnitLabel()) ? unitData.getUnit() : unitData.getUnitLabel();
        return StringUtils.isEmpty(unit) ? value : value + " " + unit;
    }

    /**
     * CSV quoting: text holding a comma, double quote, CR or LF is wrapped in double quotes with
     * inner quotes doubled, so say "hi" becomes "say ""hi""". Other text, including leading or
     * trailing spaces, is returned unchanged, and null becomes an empty cell.
     */
    private static String escape(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        if (StringUtils.containsAny(text, ',', '"', '\n', '\r')) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }
}

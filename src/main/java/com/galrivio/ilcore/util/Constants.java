/*
 * Holds shared string and int constants for the core service. The values are column and field
 * names, request parameter names, URI segments, message keys and message fragments. The private
 * constructor stops instances from being made, so members are read only through the class name.
 * Some values repeat under different names. SYSTEM_NAME and OBJECTDATA_SYSTEM_NAME both hold
 * system_name, and BACKUP_RESTORE_SUBCATEGORY matches
 * ImportAllFacilityConfigConstants.SUB_CATEGORY.
 */
package com.galrivio.ilcore.util;

/**
 * The Class Constants.
 */
public class Constants {
    public static final String KEYSPACE_NAME = "sick_il";
    public static final String OBJECT_DATA_TABLE = "system_objectdata";
    public static final String SYSTEM_STATUS_TABLE = "system_status";
    /**
     * The value is an IANA region ID, so java.time.ZoneId.of accepts it and applies daylight
     * saving rules, unlike a fixed offset.
     */
    public static final String EASTERN_TIME_ZONE = "America/New_York";
    public static final String DOWNLOAD_TYPE_CSV = "csv";
    public static final String ACTION_PREV = "prev";
    public static final String ACTION_NEXT = "next";
    public static final String OBJECTDATA_SCAN_TIME = "object_scan_time";
    public static final String OBJECTDATA_SYSTEM_NAME = "system_name";
    public static final String OBJECTDATA_CONDITION = "object_conditions";
    public static final String OBJECTDATA_BARCODE_READ_DEVICE_IDS = "object_barcode_read_device_ids";
    public static final String OBJECTDATA_DIMENSIONS = "object_dimensions";
    /**
     * These three values are upper case, unlike the lower-case DIMENSION_LENGTH, DIMENSION_WIDTH
     * and DIMENSION_HEIGHT below. String equality is case sensitive, so a value from one set never
     * equals one from the other.
     */
    public static final String OBJECTDATA_DIMENTIONS_LENGTH = "OBJECT_LENGTH";
    public static final String OBJECTDATA_DIMENTIONS_WIDTH = "OBJECT_WIDTH";
    public static final String OBJECTDATA_DIMENTIONS_HEIGHT = "OBJECT_HEIGHT";
    public static final String OBJECTDATA_HOSTMESSAGE = "object_hostmessage";
    public static final String OBJECTDATA_ID = "object_id";
    public static final String OBJECTDATA_WEIGHT_VALUE = "object_weight_value";
    public static final String OBJECTDATA_WEIGHT_UNIT = "object_weight_unit";
    public static final String OBJECTDATA_DIMENSIONS_UNIT = "object_dimensions_unit";
    public static final String ERROR_ID = "err_id";
    /**
     * Holds the same text as OBJECTDATA_SYSTEM_NAME, so the two can be swapped in lookups without
     * any change in behaviour.
     */
    public static final String SYSTEM_NAME = "system_name";
    public static final String CONDITION_NAME = "condition_name";
    public static final String ALLTIME_COUNT = "alltime_count";
    public static final String CURRENTSHIFT_COUNT = "currshift_count";
    public static final String ERROR_DESCRIPTION = "err_desc";
    public static final String ERROR_TIMESTAMP = "err_timestamp";

    public static final String OBJECT_CONDITION_LEVEL = "SYSTEM";

    public static final String COUCHDB_RS_OBJECTDATA_CONTENT_TAG = "content";
    public static final String UNDERSCORE_STR = "_";
    public static final String EMPTY_STR = "";
    /**
     * The comma is followed by a space. DateParseUtil.parseDate joins date and time with it, so a
     * date text of Today and a time of 10:15 become "Today, 10:15".
     */
    public static final String COMMA_STR = ", ";
    public static final String DOT_STR = ".";
    public static final String DIMENSION_LENGTH = "length";
    public static final String DIMENSION_WIDTH = "width";
    public static final String DIMENSION_HEIGHT = "height";
    public static final String DIMENSION_WEIGHT = "weight";
    public static final String X_POS = "x";
    public static final String Y_POS = "y";
    public static final String Z_POS = "z";

    /**
     * The value is negative, so it can never equal a zero-based list or array index.
     */
    public static final int INVALID_OBJECT_INDEX = -100;
    // Statistics Constants

    public static final String STAT_LEVEL_MATCH_CODE = "match code";
    public static final String STAT_LEVEL_NONE = "none";
    public static final String STAT_LEVEL_PRIMARY = "primary";
    public static final String STAT_LEVEL_SECONDARY = "secondary";

    /**
     * There are twelve statistics service names here, covering interval, daily, shift and hourly
     * granularity at system, device and device group level.
     */
    public static final String INTERVAL_SYSTEM_STATISTICS_SERVICE = "intervalSystemStatisticsService";
    public static final String DAILY_SYSTEM_STATISTICS_SERVICE = "dailySystemStatisticsService";
    public static final String SHIFT_SYSTEM_STATISTICS_SERVICE = "shiftSystemStatisticsService";
    public static final String HOURLY_SYSTEM_STATISTICS_SERVICE = "hourlySystemStatisticsService";
    public static final String INTERVAL_DEVICE_STATISTICS_SERVICE = "intervalDeviceStatisticsService";
    public static final String DAILY_DEVICE_STATISTICS_SERVICE = "dailyDeviceStatisticsService";
    public static final String SHIFT_DEVICE_STATISTICS_SERVICE = "shiftDeviceStatisticsService";
    public static final String HOURLY_DEVICE_STATISTICS_SERVICE = "hourlyDeviceStatisticsService";
    public static final String DAILY_DEVICE_GROUP_STATISTICS_SERVICE = "dailyDeviceGroupStatisticsService";
    public static final String SHIFT_DEVICE_GROUP_STATISTICS_SERVICE = "shiftDeviceGroupStatisticsService";
    public static final String HOURLY_DEVICE_GROUP_STATISTICS_SERVICE = "hourlyDeviceGroupStatisticsService";
    public static final String INTERVAL_DEVICE_GROUP_STATISTICS_SERVICE = "intervalDeviceGroupStatisticsService";

    /**
     * URI_FACILITY, URI_SYSTEM and URI_OBJECT have a slash at both ends. The suffixes further down
     * have only a leading slash, so concatenation never doubles a slash. For example, URI_OBJECT,
     * an id of 42 and URI_OBJECT_DETAILS give /object/42/details.
     */
    public static final String URI_FACILITY = "/facility/";
    public static final String URI_SYSTEM = "/system/";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String DAYS_OF_YEAR = "daysOfYear";
    public static final String UNIT = "unit";
    public static final String UNIT_TYPE = "unitType";
    public static final String SYSTEM_IDS = "systemIds";
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String PAGE_SIZE = "pageSize";

    public static final String URI_OBJECT = "/object/";
    public static final String URI_OBJECT_DETAILS = "/details";
    public static final String URI_OBJECT_UDFS = "/udfs";
    public static final String SCAN_TIME = "objectScanTime";
    public static final String URI_BARCODES = "/barcodes";

    // System Configuration String Constants
    public static final String SYSTEM_SETTINGS = "systemsettings";
    public static final String SYSTEM_CONDITIONS = "evaluationconditions";
    public static final String SYSTEM_STATISTICS = "statistics";
    public static final String SYSTEM_UDFS = "userdefinedfield";
    public static final String SYSTEM_DEVICE = "device";
    public static final String SYSTEM_DEVICEGROUPS = "devicegroup";
    public static final String SYSTEM_LICENSE = "system-license";
    public static final String SEARCH_OPTIONS = "search-options";
    public static final String EXPORT_OPTIONS = "export-settings";
    public static final String FEATURE_VECTORS = "feature-vectors";
    public static final String FACILITY = "facility";
    public static final String SYSTEM_STATUS = "system-status";
    public static final String SEARCH = "search";
    /**
     * Leading and trailing spaces around the label let it sit between other text and a following
     * id without extra padding.
     */
    public static final String SYSTEM_ID = " System Id : ";

    /**
     * Both not-found texts end in a colon and a space, so the device or device group id is
     * appended straight after them.
     */
    public static final String DEVICE_NOT_FOUND = "Data not found. DeviceId : ";
    public static final String DEVICE_GROUP_NOT_FOUND = "Data not found. DeviceGroupId : ";
    /**
     * The message lists four accepted granularities: hourly, daily, shift and minute.
     */
    public static final String INCORRECT_GRANULARITY =
            "Provided granularity value is incorrect. Correct values are: hourly, daily, shift, minute";

    // String Constants for appending Header
    public static final String SYSTEM = "SYSTEM";
    public static final String DEVICE = "DEVICE";
    public static final String DEVICEGROUP = "DEVICEGROUP";
    public static final String UNKNOWN_EVENT_LEVEL = "unknownEventLevel";
    public static final String STAT_FELL_BELOW_EXPECTED = "STAT_FELL_BELOW_EXPECTED";
    public static final String CONSECUTIVE_NO_READ_LIMIT_EXCEEDED = "CONSECUTIVE_NO_READ_LIMIT_EXCEEDED";
    public static final String MOVING_AVG_READ_RATE_DEVIATION = "MOVING_AVG_READ_RATE_DEVIATION";
    public static final String UNKNOWN_EVENT_TYPE = "unknownEventType";

    public static final String INVALID_FEATURE_VALUE_ERROR = "INVALID_FEATURE_VALUE_ERROR";
    public static final String INCLUDE_NORCA_KEY = "includeNorca";
    public static final String BARCODE_COUNT_KEY = "barcodeCount";
    /**
     * A limit of three is paired with the barcodeCount key above.
     */
    public static final int DEFAULT_BARCODE_COUNT_LIMIT = 3;
    /**
     * Uses the underscore form en_US, whereas DateParseUtil also accepts the hyphen form en-US.
     */
    public static final String DEFAULT_LOCALE = "en_US";
    /**
     * The leading space lets the text be appended directly to a name.
     */
    public static final String STAT = " Stat";

    public static final String CONFIGURATION_IMPORTED_SUCCESSFULLY = "CONFIGURATION_IMPORTED_SUCCESSFULLY";
    public static final String CONFIGURATION_IMPORT_FAILED = "CONFIGURATION_IMPORT_FAILED";
    public static final String CONFIGURATION_ALREADY_IMPORTED = "CONFIGURATION_ALREADY_IMPORTED";
    public static final String CONFIGURATION_PARTIALLY_IMPORTED = "CONFIGURATION_PARTIALLY_IMPORTED";
    public static final String CONFIGURATION_IMPORT_CONFLICTED_AND_FAILED =
            "CONFIGURATION_IMPORT_CONFLICTED_AND_FAILED";
    /**
     * Holds the same value as ImportAllFacilityConfigConstants.SUB_CATEGORY.
     */
    public static final String BACKUP_RESTORE_SUBCATEGORY = "backup-restore";
    public static final String OVERALLIMPORTSTATUS = "overAllImportStatus";

    public static final String DASHBOARD_ALREADY_EXISTS_ERROR = "DASHBOARD_ALREADY_EXISTS_ERROR";

    /**
     * Instantiates a new constants.
     */
    private Constants() {

    }
}

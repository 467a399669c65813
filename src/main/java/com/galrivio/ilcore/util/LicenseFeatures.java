/*
 * Holds license feature keys as String constants. A sub-feature key joins a parent key and a
 * suffix with a slash, so CHARTS_DAILY_ENABLED is "CHARTS_DAILY/ENABLED" and DOWNLOAD_SEARCH is
 * "DOWNLOAD/SEARCH". Every field is a compile-time constant, so a changed value reaches other
 * classes only after they are recompiled. A few access-error message keys live here as well.
 */
package com.galrivio.ilcore.util;

/**
 * The utility class, LicenseFeatures contains all the License features to be used  across the project.
 *
 */
public class LicenseFeatures {
	/* independent features */
	public static final String ENABLED =  "ENABLED";
	public static final String BARCODE =  "BARCODE";
	/**
	 * SEARCH and STATISTIC also serve as suffixes further down, in SEARCH_ENABLED, DOWNLOAD_SEARCH
	 * and CHARTS_LONGTERM_STATISTIC.
	 */
	public static final String SEARCH = "SEARCH";
	public static final String STATISTIC = "STATISTIC";
	/**
	 * DEVICE and the three variants after it are reused as suffixes under both CHARTS_LONGTERM and
	 * CHARTS_SHIFT, so changing one value changes both families.
	 */
	public static final String DEVICE = "DEVICE";
	public static final String DEVICE_EXCLUSIVE = "DEVICE_EXCLUSIVE";
	public static final String DEVICE_GROUP= "DEVICE_GROUP";
	public static final String DEVICE_GROUP_EXCLUSIVE = "DEVICE_GROUP_EXCLUSIVE";
	
	/* SubFeatures of Search tab */
	public static final String SEARCH_ENABLED = SEARCH + "/" + ENABLED;

	/* Subfeatures of Daily Charts */
	public static final String CHARTS_DAILY = "CHARTS_DAILY";
	public static final String CHARTS_DAILY_ENABLED = CHARTS_DAILY + "/" + ENABLED;
	/**
	 * These suffixes are literals rather than references to BARCODE or other constants, so
	 * "CHARTS_DAILY/BARCODE_POSITION" keeps its text even if BARCODE changes.
	 */
	public static final String CHARTS_DAILY_BARCODE_POSITION = CHARTS_DAILY + "/BARCODE_POSITION";
	public static final String CHARTS_DAILY_DIMENSION = CHARTS_DAILY + "/DIMENSION";
	public static final String CHARTS_DAILY_GAP = CHARTS_DAILY + "/GAP";
	
	/* Subfeature of ChartsLongterm */
	public static final String CHARTS_LONGTERM = "CHARTS_LONGTERM";
	public static final String CHARTS_LONGTERM_ENABLED = CHARTS_LONGTERM + "/" + ENABLED;
	/**
	 * Yields "CHARTS_LONGTERM/STATISTIC"; the shift counterpart uses a different suffix.
	 */
	public static final String CHARTS_LONGTERM_STATISTIC = CHARTS_LONGTERM + "/" + STATISTIC;	 
	public static final String CHARTS_LONGTERM_DEVICE = CHARTS_LONGTERM + "/" + DEVICE;
	public static final String CHARTS_LONGTERM_DEVICE_EXCLUSIVE = CHARTS_LONGTERM + "/" + DEVICE_EXCLUSIVE;
	public static final String CHARTS_LONGTERM_DEVICE_GROUP = CHARTS_LONGTERM + "/" + DEVICE_GROUP;
	public static final String CHARTS_LONGTERM_DEVICE_GROUP_EXCLUSIVE = CHARTS_LONGTERM + "/" + DEVICE_GROUP_EXCLUSIVE;
	
	/* Subfeatures of Data Export */
	public static final String DATA_EXPORT = "DATA_EXPORT";
	/**
	 * This group spells "/ENABLED" and the "DATA_EXPORT" prefix as literals, so its keys follow
	 * ENABLED and DATA_EXPORT only while those texts stay equal; for example, DATA_EXPORT_CSV is
	 * "DATA_EXPORT/CSV".
	 */
	public static final String DATA_EXPORT_ENABLED = DATA_EXPORT + "/ENABLED";
	public static final String DATA_EXPORT_CSV = "DATA_EXPORT" + "/CSV";
	public static final String DATA_EXPORT_TRACE = "DATA_EXPORT" + "/TRACE";
	public static final String DATA_EXPORT_IMAGE_METADATA = "DATA_EXPORT" + "/IMAGE_METADATA";
	public static final String DATA_EXPORT_THUMBNAIL = "DATA_EXPORT" + "/THUMBNAIL";
	public static final String DATA_EXPORT_FULLSIZE = "DATA_EXPORT" + "/FULLSIZE";
	public static final String DATA_EXPORT_PLY = "DATA_EXPORT" + "/PLY";
	

	/* dependent features */
	public static final String TIMELINE = "TIMELINE";
	/**
	 * TIMELINE and CURRENT_RESULTS become suffixes of the DOWNLOAD keys below.
	 */
	public static final String CURRENT_RESULTS = "CURRENT_RESULTS";	

	/* Shift By Hour*/
	public static final String CHARTS_SHIFT = "CHARTS_SHIFT";
	public static final String CHARTS_SHIFT_ENABLED = CHARTS_SHIFT + "/" + ENABLED;
	public static final String CHARTS_SHIFT_BARCODE_POSITION = CHARTS_SHIFT + "/BARCODE_POSITION";
	public static final String CHARTS_SHIFT_DIMENSION = CHARTS_SHIFT + "/DIMENSION";
	public static final String CHARTS_SHIFT_GAP = CHARTS_SHIFT + "/GAP";
	/**
	 * Ends in "/SYSTEM", giving "CHARTS_SHIFT/SYSTEM", whereas CHARTS_LONGTERM_STATISTIC ends in
	 * the STATISTIC value.
	 */
	public static final String CHARTS_SHIFT_STATISTIC = CHARTS_SHIFT + "/SYSTEM";	 
	public static final String CHARTS_SHIFT_DEVICE = CHARTS_SHIFT + "/" + DEVICE;	 
	public static final String CHARTS_SHIFT_DEVICE_EXCLUSIVE = CHARTS_SHIFT + "/" + DEVICE_EXCLUSIVE;
	public static final String CHARTS_SHIFT_DEVICE_GROUP = CHARTS_SHIFT + "/" + DEVICE_GROUP;
	public static final String CHARTS_SHIFT_DEVICE_GROUP_EXCLUSIVE = CHARTS_SHIFT + "/" + DEVICE_GROUP_EXCLUSIVE;
	/**
	 * Yields "CHARTS_SHIFT/HOURLY".
	 */
	public static final String CHARTS_SHIFT_HOURLY_STATISTIC = CHARTS_SHIFT + "/HOURLY";
    
    /* other features */
	public static final String DOWNLOAD_LOG_FILES =  "DOWNLOAD_LOG_FILES";
	public static final String CONFIG_AUTHENTICATION =  "CONFIG_AUTHENTICATION";
		
	/* Download features */
	public static final String DOWNLOAD = "DOWNLOAD";	 
	public static final String DOWNLOAD_ENABLED = DOWNLOAD + "/" + ENABLED;
	/**
	 * Yields "DOWNLOAD/TIMELINE".
	 */
	public static final String DOWNLOAD_TIMELINE = DOWNLOAD + "/" + TIMELINE;
	public static final String DOWNLOAD_SEARCH = DOWNLOAD + "/" + SEARCH;
	public static final String DOWNLOAD_CURRENT_RESULTS = DOWNLOAD + "/" + CURRENT_RESULTS;
	/**
	 * Uses a literal suffix, so the key reads "DOWNLOAD/OBJECT_DETAILS" regardless of the
	 * OBJECT_DETAILS constant.
	 */
	public static final String DOWNLOAD_OBJECT_DETAILS = DOWNLOAD + "/OBJECT_DETAILS";

	/* Reporting features */
	public static final String REPORTING = "REPORTING";

	/* Notification features */
	public static final String NOTIFICATION = "NOTIFICATION";
	
	/* Config Facility features*/
	public static final String CONFIG_FACILITY = "CONFIG_FACILITY";
    
	/* Object Details features */
	public static final String OBJECT_DETAILS = "OBJECT_DETAILS";
	/**
	 * Joins with an underscore, not a slash, so the value is the flat key "OBJECT_DETAILS_CAMERA"
	 * rather than a path under OBJECT_DETAILS.
	 */
	public static final String OBJECT_DETAILS_CAMERA = OBJECT_DETAILS +"_CAMERA";
	
	/* API Feature */
	public static final String API = "API";
	public static final String API_ENABLED = API + "/" + ENABLED;
	public static final String API_DOCUMENTATION = API + "/DOCUMENTATION";
		
	/* Redundant systems Feature */
	public static final String REDUNDANT_SYSTEMS = "REDUNDANT_SYSTEMS";
	public static final String REDUNDANT_SYSTEMS_ENABLED = REDUNDANT_SYSTEMS + "/" + ENABLED;
		
	/* Control Box */
	public static final String CONTROL_BOX = "CONTROL_BOX";
	public static final String CONTROL_BOX_ENABLED = CONTROL_BOX + "/" + ENABLED;
    /**
     * Its value does not start with the CONTROL_BOX prefix, so it is a separate key rather than a
     * sub-feature.
     */
    public static final String CONTROL_BOX_MAX = "MAXIMUM_CB_ALLOWED";
    
    /* System status */
   	public static final String SYSTEM_STATUS = "SYSTEM_STATUS";
   	/* System error translations */
   	public static final String ERROR_TRANSLATIONS = "ERROR_TRANSLATIONS";
   	public static final String SYSTEM_STATUS_ENABLED = SYSTEM_STATUS + "/" + ENABLED;
   	/**
   	 * Reuses the ERROR_TRANSLATIONS value as its suffix, giving
   	 * "SYSTEM_STATUS/ERROR_TRANSLATIONS".
   	 */
   	public static final String SYSTEM_STATUS_ERROR_TRANSLATIONS = SYSTEM_STATUS + "/" + ERROR_TRANSLATIONS;
   	
   	/* Access Error Messages*/
   	public static final String SEARCH_ACCESS_ERROR_MSG = "noSearchAccess";
   	/**
   	 * These two are message keys with camel-case values, not license feature keys, though they
   	 * share this class.
   	 */
   	public static final String CHART_ACCESS_ERROR_MSG = "noChartAccess";
   	
   	/**
   	 * Another non-feature key, whose value equals its own name.
   	 */
   	public static final String CONCURRENT_DOWNLOAD_REQUESTS_LIMIT_EXCEPTION = "CONCURRENT_DOWNLOAD_REQUESTS_LIMIT_EXCEPTION";
   	
   	/* Conveyor belt */
	public static final String CONVEYOR_BELT = "CONVEYOR_BELT";
	
	/*External dashboards*/
	public static final String EXTERNAL_DASHBOARDS = "EXTERNAL_DASHBOARDS";
	
	public static final String CONFIG_BACKUP_RESTORE= "CONFIG_BACKUP_RESTORE";
	
	/**
	 * Like CONFIG_BACKUP_RESTORE and REPORTING, this is a flat key with no sub-feature variants
	 * here.
	 */
	public static final String PANDA = "PANDA";
	
    /**
     * The private constructor keeps the class a constant holder that cannot be instantiated from
     * outside.
     */
    private LicenseFeatures() {
    }
}

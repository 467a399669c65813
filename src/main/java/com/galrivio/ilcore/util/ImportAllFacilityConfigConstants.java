/*
 * Holds string constants for facility-level configuration import. They are status keys for each
 * imported section, message keys and error keys, an SLF4J log pattern and counter keys for error
 * translation imports. The class has only static final fields and no methods. Several fields do
 * not use upper-case names, and two field pairs differ only in the case of their values.
 */
package com.galrivio.ilcore.util;

/**
 * Holds the constants used at facility level import configuration.
 *
 */
public class ImportAllFacilityConfigConstants {

    /**
     * The field name is lower case, unlike most constants here, so code must reference it exactly
     * as system_config.
     */
    public static final String system_config = "system-config";

    /**
     * Each import status key names one imported section of a facility configuration, from systems
     * through to Node-RED.
     */
    public static final String SYSTEM_IMPORT_STATUS = "systems";
    public static final String DEVICE_TYPE_IMPORT_STATUS = "deviceTypes";
    public static final String DEVICE_TYPE_ERROR_IMPORT_STATUS = "deviceTypeErrorTranslation";
    public static final String MS_IMPORT_STATUS = "mediaservers";
    public static final String USER_PREFERENCES_IMPORT_STATUS = "userpreferences";
    public static final String GLOBAL_PREFERENCES_IMPORT_STATUS = "globalpreferences";
    public static final String NOTIFICATIONS_IMPORT_STATUS = "notificationsettings";
    public static final String EXTERNAL_DASHBOARDS_IMPORT_STATUS = "externaldashboards";
    public static final String LDAP_SETTINGS_IMPORT_STATUS = "ldapsettings";
    public static final String SHIFTS_IMPORT_STATUS = "shifts";
    public static final String GUEST_SETTINGS_IMPORT_STATUS = "guestsettings";
    public static final String SOFTWARE_SETTINGS_IMPORT_STATUS = "softwaresettings";
    public static final String MSC_PARAMETERS_IMPORT_STATUS = "mscparameters";
    public static final String CONTROL_BOX_IMPORT_STATUS = "controlbox";
    public static final String MQTT_IMPORT_STATUS = "mqttLabel";
    public static final String NODE_RED_IMPORT_STATUS = "nodeRedLabel";
    public static final String MEDIA_SERVER_IMPORT_ERROR = "mediaServerImportError";
    public static final String SOFTWARE_SETTINGS_IMPORT_ERROR = "SoftwareSettingsImportError";

    /**
     * Holds the same value as Constants.BACKUP_RESTORE_SUBCATEGORY, so either constant selects the
     * same subcategory.
     */
    public static final String SUB_CATEGORY = "backup-restore";
    public static final String successMessage = "successMessage";
    public static final String errorMessage = "errorMessage";
    public static final String partialSuccessMessage = "partialSuccessMessage";
    /**
     * The value differs from JSON_FILE_EXCEPTION below only in case, and case-sensitive lookups
     * treat them as two separate keys.
     */
    public static final String JsonFileException = "JsonFileException";
    public static final String JSON_FILE_EXCEPTION = "JSON_FILE_EXCEPTION";
    public static final String LOCALIZATION_MESSAGE_ERROR = "LOCALIZATION_MESSAGE_ERROR";
    public static final String InvalidJsonFileMsg = "InvalidJsonFileMsg";
    /**
     * The single {} is an SLF4J placeholder, so the log call must pass exactly one argument to
     * fill it.
     */
    public static final String ERROR_LOG_MSG = "Exception while configuring MQTT feeds. Error: {}";
    public static final String MS_IMPORT_FAILED = "MS_IMPORT_FAILED";
    public static final String MS_IMPORT_SUCCESS = "MS_IMPORT_SUCCESS";
    public static final String MS_IMPORT_NOT_SUCCESSFULLY_UPDATED = "MS_IMPORT_NOT_SUCCESSFULLY_UPDATED";
    public static final String MEDIA_SERVER_IMPORT_SUCCESS = "MEDIA_SERVER_IMPORT_SUCCESS";
    public static final String BIP_SERVICES = "bip-services";
    /**
     * These three counter keys count invalid error codes, duplicate translations and valid error
     * translations.
     */
    public static final String INVALID_COUNT = "InvalidErrorCodeCount";
    public static final String DUPLICATE_COUNT = "DuplicateTranslationCount";
    public static final String VALID_COUNT = "ValidErrorTransCount";
    public static final String INVALID_ERROR_CODE = "someInvalidErrorCode";
    public static final String ERROR_TRANS_ALREADY_EXISTS = "someErrorTranslationAlreadyExists";

}

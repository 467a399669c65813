/*
 * Shared string constants for status labels, level and count captions, status values, default
 * texts, property keys and properties file paths. The class has only static final fields, and the
 * two paths are built at class load from a folder name and the platform file separator.
 */
package com.galrivio.ilcore.util;

import java.io.File;

public class ProductStatusConstants {
    public static final String   DEFAULT_PRODUCT_TYPE      = "SICK Package Analytics";
    public static final String   DEVICE_GROUP_COUNT        = "Device group count";
    public static final String   FACILITY                  = "Facility";
    /**
     * Count kept as text, so it can be used directly wherever the count captions expect a string.
     */
    public static final String   DEFAULT_COUNT             = "0";
    public static final String   SYSTEMS_COUNT             = "Systems count";
    public static final String   SYSTEM_LEVEL              = "System Level";
    public static final String   DEVICES_COUNT             = "Devices count";
    public static final String   DEVICE_LEVEL              = "Device Level";
    /**
     * The three status values OK, ERROR and WARNING are upper case, while the captions around them
     * are in mixed case.
     */
    public static final String   OK                        = "OK";
    public static final String   ERROR                     = "ERROR";
    public static final String   WARNING                   = "WARNING";
    public static final String   SYETEM_GROUP_LEVEL        = "Syetem Group Level";
    public static final String   DEVICE_GROUP_LEVEL        = "Device Group Level";
    public static final String   PERCENTAGE_SYMBOL         = "%";
    public static final String   ABOUT_INFO                = "About Info";
    public static final String   CONTROL_BOX               = "Non-compliant system(controlBox)";
    public static final String   DEFAULT_LOCALE            = "en_US";
    public static final String   OPERATIONAL               = "Operational";
    public static final String   HEALTH                    = "Health";
    public static final String   DIVIATION_SYSTEM          = "Deviation system(controlBox)";
    public static final String   YES                       = "Yes";
    public static final String   NO                        = "No";
    public static final String   MS_VERSION                = "MS Version";
    public static final String   THIS_IS_DEVIATION_SYSTEM  = "This is Deviation system(controlBox)";
    public static final String   MS_SERVER_NOT_CONNECTED   = "MS is not connected";
    public static final String   UTC                       = "UTC";
    /**
     * These two constants use mixed-case names and hold the same text as their names.
     */
    public static final String   Device                    = "Device";
    public static final String   DeviceGroup               = "DeviceGroup";
    public static final String   PROPERTIES_FOLDER         = "lda-properties";
    /**
     * Relative path resolved against the working directory, e.g. lda-properties/product.properties
     * on a system whose separator is a slash.
     */
    public static final String   PRODUCT_PROPERTIES        = PROPERTIES_FOLDER + File.separator + "product.properties";
    public static final String   MQTTCLIENT_CONFIG_PROPERTIES = PROPERTIES_FOLDER + File.separator + "mqttClientConfig.properties";
    /**
     * Each constant ending in _NAME holds its own name as its value, and the DEFAULT_ or DEFULT_
     * constant next to it holds a display text.
     */
    public static final String   COUNTRY_NAME              = "COUNTRY_NAME";
    public static final String   DEFULT_COUNTRY_NAME       = "USA";
    public static final String   STATE_NAME                = "STATE_NAME";
    public static final String   DEFAULT_STATE_NAME        = "Georgia";
    public static final String   CITY_NAME                 = "CITY_NAME";
    public static final String   DEFAULT_CITY_NAME         = "Atlanta";
    // Property key for the REST API server URL
    public static final String   REST_API_SERVER_URL       = "REST_API_SERVER_URL";
    public static final String   FACILITY_GROUP_NAME               = "FACILITY_GROUP_NAME";
    public static final String   DEFAULT_FACILITY_GROUP_NAME = "Demo Facility Group";
    /**
     * Fixed placeholder texts for values that cannot be shown.
     */
    public static final String   NOT_AVAILABLE             = "NOT AVAILABLE";
    public static final String   UNKNOWN                   = "UNKNOWN";
    public static final String   DISCONNECTED              = "DISCONNECTED";
}

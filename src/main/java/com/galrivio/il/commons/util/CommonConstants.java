/*
 * Holds fixed values shared by the configuration code: the path of the log settings file, the
 * table of locales for error translations and the list of network device types, with two small
 * lookup helpers.
 */
package com.galrivio.il.commons.util;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants shared by the configuration services.
 */
public final class CommonConstants {

    /**
     * Properties file of the services' log settings (keys LOGS_HOME and LOGS_TTL), relative to the
     * working directory.
     */
    public static final String SERVICES_LOG_CONFIG_FILE = "lda-properties" + File.separator + "services_logConfig.properties";

    /**
     * Locales for which error translations can be entered, keyed by locale code with the
     * language name as value.
     */
    public static final Map<String, String> LOCALE_MAP;

    /** Device types whose devices are reached over the network (IP address, FTP user). */
    private static final List<String> DEVICE_TYPES = List.of("LECTOR", "ICR", "ICR890-4");

    static {
        // LinkedHashMap keeps insertion order, so iteration gives en_US first and zh_CN last.
        Map<String, String> locales = new LinkedHashMap<>();
        locales.put("en_US", "English");
        locales.put("de_DE", "German");
        locales.put("fr_FR", "French");
        locales.put("es_ES", "Spanish");
        locales.put("it_IT", "Italian");
        locales.put("pt_BR", "Portuguese");
        locales.put("nl_NL", "Dutch");
        locales.put("pl_PL", "Polish");
        locales.put("ja_JP", "Japanese");
        locales.put("ko_KR", "Korean");
        locales.put("zh_CN", "Chinese");
        // Because the map is wrapped as unmodifiable, any put on LOCALE_MAP throws
        // UnsupportedOperationException.
        LOCALE_MAP = Collections.unmodifiableMap(locales);
    }

    /**
     * The private constructor stops the class from being created.
     */
    private CommonConstants() {
    }

    /**
     * @return the device types whose devices are reached over the network, so that their IP
     *         address and FTP credentials are checked
     */
    public static List<String> getDeviceTypes() {
        // List.of is immutable, so callers cannot add to or remove from the shared list.
        return DEVICE_TYPES;
    }

    /**
     * Gives the device type name as shown: the stored name without surrounding spaces.
     *
     * @param deviceType stored device type name
     * @return the name, or null for null
     */
    public static String getDeviceType(String deviceType) {
        // Only the surrounding whitespace is removed and case is kept, so " ICR " gives "ICR".
        return deviceType != null ? deviceType.trim() : null;
    }
}

/*
 * Holds names shared across the code: tag values, two properties file paths built with
 * File.separator, and a component label map filled once when the class loads. Because of
 * File.separator, the paths use a slash on Unix-like systems and a backslash on Windows. The
 * private constructor keeps the class from being instantiated.
 */
package com.galrivio.il.commons.model.global.panda.constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Names shared by the PANDA (print and apply) code: Influx tags, status types, component labels
 * and the properties files it keeps.
 */
public final class PandaConstant {

    /** Influx tag holding the system name. */
    public static final String SYSTEM_TAG = "SYSTEM";

    /** Value of the LEVEL tag for data and alarms of an applicator. */
    public static final String APPLICATOR_TAG = "APPLICATOR";

    /** Properties file listing the PANDA system names (key panda.system.name). */
    public static final String PANDA_SYSTEM_PROPERTIES = "lda-properties" + File.separator + "panda-system.properties";

    /** Properties file with PANDA settings such as heartbeat.time.outOfSync.margin. */
    public static final String PANDA_PROPERTIES = "lda-properties" + File.separator + "panda.properties";

    /** Display names of the components reported in the COMPONENT tag of alarms. */
    public static final Map<String, String> componentNameMap = new HashMap<>();

    static {
        // This block runs after componentNameMap is initialised because the map is declared first.
        // If the block were moved above that declaration, putComponent would meet a null map.
        putComponent("applicator", "Applicator");
        putComponent("printer", "Printer");
        putComponent("verifier", "Verifier");
        putComponent("system", "System");
    }

    /**
     * Status types of a PANDA object, in the order the object passes them.
     */
    public enum OBJECT_STATUS_TYPE {
        CUSTOM,
        OBJECT,
        PRINTER,
        VERIFY
    }

    private PandaConstant() {
    }

    /**
     * Each label is stored under the given key and its upper-case form. So "printer" and "PRINTER"
     * both give "Printer", but "Printer" finds nothing.
     */
    private static void putComponent(String component, String label) {
        componentNameMap.put(component, label);
        componentNameMap.put(component.toUpperCase(), label);
    }
}

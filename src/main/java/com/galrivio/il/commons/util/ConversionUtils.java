/*
 * Maps speed unit texts to SpeedUnit constants and back again, with metres per second as the
 * default for unknown text.
 */
package com.galrivio.il.commons.util;

import com.galrivio.ap.globalformat.model.SpeedUnit;

/**
 * Conversions between the unit texts exchanged with other services and the unit constants.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * Reads a speed unit text such as "m/s", "cm/s" or "ft/min" (or a constant name). An unknown
     * or missing text is read as metres per second, the unit the analytics service reports in.
     *
     * @param unit unit text
     * @return the speed unit
     */
    public static SpeedUnit convertSpeedUnit(String unit) {
        if (unit == null) {
            return SpeedUnit.SPEED_METER_PER_SEC;
        }
        // Trimming and lowercasing let " CM/S " and "SPEED_CENTIMETER_PER_SEC" both match.
        switch (unit.trim().toLowerCase()) {
        case "cm/s":
        case "speed_centimeter_per_sec":
            return SpeedUnit.SPEED_CENTIMETER_PER_SEC;
        case "ft/min":
        case "speed_feet_per_min":
            return SpeedUnit.SPEED_FEET_PER_MIN;
        // "m/s", "speed_meter_per_sec" and any unknown text all end here.
        default:
            return SpeedUnit.SPEED_METER_PER_SEC;
        }
    }

    /**
     * Gives the text of a speed unit: "m/s", "cm/s" or "ft/min"; any other constant gives its name.
     *
     * @param unit speed unit
     * @return the unit text, or null for a null unit
     */
    public static String convertSpeedUnitString(SpeedUnit unit) {
        if (unit == null) {
            return null;
        }
        switch (unit) {
        case SPEED_METER_PER_SEC:
            return "m/s";
        case SPEED_CENTIMETER_PER_SEC:
            return "cm/s";
        case SPEED_FEET_PER_MIN:
            return "ft/min";
        default:
            // For the three units named above, convertSpeedUnit(convertSpeedUnitString(u)) gives
            // back u.
            return unit.name();
        }
    }
}

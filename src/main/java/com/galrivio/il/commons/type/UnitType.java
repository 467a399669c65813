package com.galrivio.il.commons.type;

/**
 * Unit system chosen in the user settings (setting "unitSystem").
 */
public enum UnitType {
    /** Metric, lengths in millimetres. */
    METRIC_MM,
    /** Metric, lengths in centimetres. */
    METRIC_CM,
    /** Imperial, lengths in inches. */
    IMPERIAL
}

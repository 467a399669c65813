/*
 * Holds a measured value, its unit and the label for that unit. JSON deserialisation fills it
 * through the empty constructor, and code fills it through the two-argument one.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A measured value with its unit and the label shown for that unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnitDataDTO {
    /**
     * Boxed, so a missing measurement stays null instead of reading as zero.
     */
    private Float value;
    private String unit;
    /**
     * Neither constructor sets this, so it stays null until setUnitLabel is called.
     */
    private String unitLabel;

    /**
     * Creates an empty instance, as used by JSON deserialisation.
     */
    public UnitDataDTO() {
    }

    /**
     * @param value the measured value, may be null
     * @param unit  the unit the value is given in
     */
    public UnitDataDTO(Float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }
}

/*
 * Holds a belt speed and its unit label as mutable fields, and ignores unknown JSON properties.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A belt speed value with its unit label. Converters change both in place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeedDTO {
    /**
     * A primitive float, so an unset speed reads as 0.0 rather than null.
     */
    private float speed;
    private String unit;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

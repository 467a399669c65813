/*
 * A mutable holder for the chosen measuring units and time format. Each field is set on its own
 * and starts null until set.
 */
package com.galrivio.il.commons.model.global;

import com.galrivio.ap.globalformat.model.DistanceUnit;
import com.galrivio.ap.globalformat.model.SpeedUnit;
import com.galrivio.ap.globalformat.model.TimeFormatEnum;
import com.galrivio.ap.globalformat.model.VolumeUnit;
import com.galrivio.ap.globalformat.model.WeightUnit;
import com.galrivio.il.commons.type.UnitType;
import com.galrivio.il.commons.util.AngleUnit;

/**
 * Units and time format chosen in the user settings; one shared instance is filled by the software settings service.
 */
public class UnitAndTimeConfig {

    /**
     * Stored beside the single units; nothing here keeps the units consistent with this type.
     */
    private UnitType unitType;
    /**
     * Distance, speed, weight and volume units come from the globalformat model, while AngleUnit
     * comes from this project's util package.
     */
    private DistanceUnit distanceUnit;
    private SpeedUnit speedUnit;
    private WeightUnit weightUnit;
    private VolumeUnit volumeUnit;
    private AngleUnit angleUnit;
    /**
     * A TimeFormatEnum value stored as given.
     */
    private TimeFormatEnum timeFormat;

    public UnitType getUnitType() {
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public SpeedUnit getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(SpeedUnit speedUnit) {
        this.speedUnit = speedUnit;
    }

    public WeightUnit getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnit weightUnit) {
        this.weightUnit = weightUnit;
    }

    public VolumeUnit getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(VolumeUnit volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public void setAngleUnit(AngleUnit angleUnit) {
        this.angleUnit = angleUnit;
    }

    public TimeFormatEnum getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(TimeFormatEnum timeFormat) {
        this.timeFormat = timeFormat;
    }
}

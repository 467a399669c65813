/*
 * Extends the object data with values that only an export carries: a measured volume and its unit,
 * a box factor with no unit field, and three measuring states as separate strings. All of these
 * are null until set.
 */
package com.galrivio.il.commons.objects.dto;

import com.galrivio.il.commons.objects.ObjectData;

/**
 * Object data as delivered for an export, with the measured volume, box factor and measuring states.
 */
public class ObjectDataExportDTO extends ObjectData {

    /**
     * Read this together with realVolumeUnit. Nothing here converts it or checks it against
     * objectDimensions.
     */
    private Float realVolume;
    private String realVolumeUnit;
    private Float boxFactor;
    /**
     * These are three numbered fields rather than a list, so a fourth state would need a new field
     * and its own accessors.
     */
    private String measuringState_1;
    private String measuringState_2;
    private String measuringState_3;

    public Float getRealVolume() {
        return realVolume;
    }

    public void setRealVolume(Float realVolume) {
        this.realVolume = realVolume;
    }

    public String getRealVolumeUnit() {
        return realVolumeUnit;
    }

    public void setRealVolumeUnit(String realVolumeUnit) {
        this.realVolumeUnit = realVolumeUnit;
    }

    public Float getBoxFactor() {
        return boxFactor;
    }

    public void setBoxFactor(Float boxFactor) {
        this.boxFactor = boxFactor;
    }

    public String getMeasuringState_1() {
        return measuringState_1;
    }

    public void setMeasuringState_1(String measuringState_1) {
        this.measuringState_1 = measuringState_1;
    }

    public String getMeasuringState_2() {
        return measuringState_2;
    }

    public void setMeasuringState_2(String measuringState_2) {
        this.measuringState_2 = measuringState_2;
    }

    public String getMeasuringState_3() {
        return measuringState_3;
    }

    public void setMeasuringState_3(String measuringState_3) {
        this.measuringState_3 = measuringState_3;
    }
}

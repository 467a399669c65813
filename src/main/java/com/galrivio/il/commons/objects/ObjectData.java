/*
 * Extends the identity of an object with what was recorded at its scan. That covers three scan
 * times; speed, dimensions, angle, gap and weight with their units; the outline corners;
 * conditions; a host message; user defined fields; and the barcodes read. It is a plain bean
 * filled through setters, and every field is null until set. Each setter stores the reference it
 * is given, so Date, list, map and set values stay shared with the caller. Numbers and units live
 * in separate fields and nothing here converts between units, so a value has to be read with its
 * paired unit.
 */
package com.galrivio.il.commons.objects;

import com.galrivio.as.models.common.v1.ObjectIdentityDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One object (package) as recorded by the data acquisition service.
 */
public class ObjectData extends ObjectIdentityDTO {

    /** name of the system that scanned the object */
    private String deviceName;
    /**
     * The three scan times are set independently. Nothing here orders them or derives one from
     * another.
     */
    private Date objectScanTime;
    private Date mscScanTime;
    private Date imageScanTime;
    /**
     * Read this together with objectSpeedUnit, since the same number means a different speed in a
     * different unit.
     */
    private Float objectSpeed;
    private String objectSpeedUnit;
    /** keys OBJECT_LENGTH, OBJECT_WIDTH, OBJECT_HEIGHT and optionally girth, longestSide */
    private Map<String, Float> objectDimensions;
    /**
     * One unit covers every value in objectDimensions, because the map has no unit per key.
     */
    private String objectDimensionsUnit;
    /**
     * Paired with angleUnit, in the same way that gap and weight below are paired with their own
     * unit fields.
     */
    private Float angle;
    private String angleUnit;
    private Float objectGapValue;
    private String objectGapUnit;
    private Float objectWeightValue;
    private String objectWeightUnit;
    private String polyUnit;
    /** corners of the object outline */
    private List<Float> positions;
    /**
     * This is a set, so a condition reported twice is kept only once.
     */
    private Set<String> objectConditions;
    private String objectHostMessage;
    /** user defined field id to value */
    private Map<String, String> udfFields;
    /**
     * The valid codes sit inside a BarCode wrapper. Reaching them takes
     * getBarCodes().getCodevalid(), and either step may be null.
     */
    private BarCode barCodes;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Date getObjectScanTime() {
        return objectScanTime;
    }

    /**
     * The given Date itself is stored, so changing that Date later also changes this object's scan
     * time.
     */
    public void setObjectScanTime(Date objectScanTime) {
        this.objectScanTime = objectScanTime;
    }

    public Date getMscScanTime() {
        return mscScanTime;
    }

    public void setMscScanTime(Date mscScanTime) {
        this.mscScanTime = mscScanTime;
    }

    public Date getImageScanTime() {
        return imageScanTime;
    }

    public void setImageScanTime(Date imageScanTime) {
        this.imageScanTime = imageScanTime;
    }

    public Float getObjectSpeed() {
        return objectSpeed;
    }

    public void setObjectSpeed(Float objectSpeed) {
        this.objectSpeed = objectSpeed;
    }

    public String getObjectSpeedUnit() {
        return objectSpeedUnit;
    }

    public void setObjectSpeedUnit(String objectSpeedUnit) {
        this.objectSpeedUnit = objectSpeedUnit;
    }

    public Map<String, Float> getObjectDimensions() {
        return objectDimensions;
    }

    /**
     * The map accepts any key, not only those named in the field comment, so a missing key simply
     * reads null.
     */
    public void setObjectDimensions(Map<String, Float> objectDimensions) {
        this.objectDimensions = objectDimensions;
    }

    public String getObjectDimensionsUnit() {
        return objectDimensionsUnit;
    }

    public void setObjectDimensionsUnit(String objectDimensionsUnit) {
        this.objectDimensionsUnit = objectDimensionsUnit;
    }

    public Float getAngle() {
        return angle;
    }

    public void setAngle(Float angle) {
        this.angle = angle;
    }

    public String getAngleUnit() {
        return angleUnit;
    }

    public void setAngleUnit(String angleUnit) {
        this.angleUnit = angleUnit;
    }

    public Float getObjectGapValue() {
        return objectGapValue;
    }

    public void setObjectGapValue(Float objectGapValue) {
        this.objectGapValue = objectGapValue;
    }

    public String getObjectGapUnit() {
        return objectGapUnit;
    }

    public void setObjectGapUnit(String objectGapUnit) {
        this.objectGapUnit = objectGapUnit;
    }

    public Float getObjectWeightValue() {
        return objectWeightValue;
    }

    public void setObjectWeightValue(Float objectWeightValue) {
        this.objectWeightValue = objectWeightValue;
    }

    public String getObjectWeightUnit() {
        return objectWeightUnit;
    }

    public void setObjectWeightUnit(String objectWeightUnit) {
        this.objectWeightUnit = objectWeightUnit;
    }

    public String getPolyUnit() {
        return polyUnit;
    }

    public void setPolyUnit(String polyUnit) {
        this.polyUnit = polyUnit;
    }

    public List<Float> getPositions() {
        return positions;
    }

    /**
     * Stored as given, with no check on the list's length.
     */
    public void setPositions(List<Float> positions) {
        this.positions = positions;
    }

    public Set<String> getObjectConditions() {
        return objectConditions;
    }

    public void setObjectConditions(Set<String> objectConditions) {
        this.objectConditions = objectConditions;
    }

    public String getObjectHostMessage() {
        return objectHostMessage;
    }

    public void setObjectHostMessage(String objectHostMessage) {
        this.objectHostMessage = objectHostMessage;
    }

    public Map<String, String> getUdfFields() {
        return udfFields;
    }

    /**
     * Maps field id to value as given. An id that is not present reads null.
     */
    public void setUdfFields(Map<String, String> udfFields) {
        this.udfFields = udfFields;
    }

    public BarCode getBarCodes() {
        return barCodes;
    }

    public void setBarCodes(BarCode barCodes) {
        this.barCodes = barCodes;
    }
}

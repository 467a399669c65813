/*
 * Holds what is shown for one scanned object: its system, measured quantities with units, position
 * polygon, conditions, scan times and reading devices. Jackson ignores unknown properties when
 * reading. When writing, it puts the listed properties first in the given order and any property
 * not in the list after them.
 */
package com.galrivio.as.models.common.v1;

import java.time.Instant;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Details of one scanned object. The raw scan times are read from DACQ but not written out:
 * the *ScanTimeObj date objects carry them in responses. The property order keeps the inherited
 * identity fields in their places in responses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "id", "systemId", "systemName", "systemLabel", "fileName", "dateAdded", "beltSpeed", "length",
        "width", "height", "angle", "gap", "weight", "realVolume", "girth", "longestSide", "poly", "boxFactor",
        "conditions", "hostMessage", "vcc", "seqnb", "objectId", "objectIndex", "increment", "deviceList",
        "objectSecondaryId" })
public class ObjectDetailsDTO extends ObjectIdentityDTO {
    private String systemId;
    private String systemName;
    private String systemLabel;
    // dateAdded is a DateDTO, so it is written as epoch milliseconds plus a label rather than as
    // an ISO string.
    private DateDTO dateAdded;
    // Every measured quantity is a UnitDataDTO, so each value travels with its unit, and a null
    // field means that quantity was not set.
    private UnitDataDTO beltSpeed;
    private UnitDataDTO length;
    private UnitDataDTO width;
    private UnitDataDTO height;
    private UnitDataDTO angle;
    private UnitDataDTO gap;
    private UnitDataDTO weight;
    private UnitDataDTO realVolume;
    private UnitDataDTO girth;
    private UnitDataDTO longestSide;
    // The same Poly type that ObjectBarcodeDTO uses for a barcode position.
    private Poly poly;
    // Boxed Float, so an unset box factor stays null rather than 0.
    private Float boxFactor;
    // The setter stores the given array itself, so later changes to that array show through the
    // getter.
    private String[] conditions;
    private String hostMessage;
    // Three separate fields rather than a list, so each maps to its own JSON property,
    // measuringState_1 to measuringState_3. They are not in the property order list, so they are
    // written after the listed properties.
    private String measuringState_1;
    private String measuringState_2;
    private String measuringState_3;
    // WRITE_ONLY applies only to JSON, so Java callers can still read the raw Instant through the
    // getter.
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Instant objectScanTime;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Instant mscScanTime;
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Instant imageScanTime;
    // The response form of objectScanTime. Nothing in this class fills it from the Instant, so
    // whoever builds the response must set it, for example with new DateDTO(instant, label); an
    // Instant 2 s after the epoch becomes 2000.
    private DateDTO objectScanTimeObj;
    private DateDTO mscScanTimeObj;
    private DateDTO imageScanTimeObj;
    // devices is not named in the property order list, so it is written after the listed
    // properties.
    private List<DisplayDeviceDTO> devices;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemLabel() {
        return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
        this.systemLabel = systemLabel;
    }

    public DateDTO getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(DateDTO dateAdded) {
        this.dateAdded = dateAdded;
    }

    public UnitDataDTO getBeltSpeed() {
        return beltSpeed;
    }

    public void setBeltSpeed(UnitDataDTO beltSpeed) {
        this.beltSpeed = beltSpeed;
    }

    public UnitDataDTO getLength() {
        return length;
    }

    public void setLength(UnitDataDTO length) {
        this.length = length;
    }

    public UnitDataDTO getWidth() {
        return width;
    }

    public void setWidth(UnitDataDTO width) {
        this.width = width;
    }

    public UnitDataDTO getHeight() {
        return height;
    }

    public void setHeight(UnitDataDTO height) {
        this.height = height;
    }

    public UnitDataDTO getAngle() {
        return angle;
    }

    public void setAngle(UnitDataDTO angle) {
        this.angle = angle;
    }

    public UnitDataDTO getGap() {
        return gap;
    }

    public void setGap(UnitDataDTO gap) {
        this.gap = gap;
    }

    public UnitDataDTO getWeight() {
        return weight;
    }

    public void setWeight(UnitDataDTO weight) {
        this.weight = weight;
    }

    public UnitDataDTO getRealVolume() {
        return realVolume;
    }

    public void setRealVolume(UnitDataDTO realVolume) {
        this.realVolume = realVolume;
    }

    public UnitDataDTO getGirth() {
        return girth;
    }

    public void setGirth(UnitDataDTO girth) {
        this.girth = girth;
    }

    public UnitDataDTO getLongestSide() {
        return longestSide;
    }

    public void setLongestSide(UnitDataDTO longestSide) {
        this.longestSide = longestSide;
    }

    public Poly getPoly() {
        return poly;
    }

    public void setPoly(Poly poly) {
        this.poly = poly;
    }

    public Float getBoxFactor() {
        return boxFactor;
    }

    public void setBoxFactor(Float boxFactor) {
        this.boxFactor = boxFactor;
    }

    public String[] getConditions() {
        return conditions;
    }

    public void setConditions(String[] conditions) {
        this.conditions = conditions;
    }

    public String getHostMessage() {
        return hostMessage;
    }

    public void setHostMessage(String hostMessage) {
        this.hostMessage = hostMessage;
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

    public Instant getObjectScanTime() {
        return objectScanTime;
    }

    public void setObjectScanTime(Instant objectScanTime) {
        this.objectScanTime = objectScanTime;
    }

    public Instant getMscScanTime() {
        return mscScanTime;
    }

    public void setMscScanTime(Instant mscScanTime) {
        this.mscScanTime = mscScanTime;
    }

    public Instant getImageScanTime() {
        return imageScanTime;
    }

    public void setImageScanTime(Instant imageScanTime) {
        this.imageScanTime = imageScanTime;
    }

    public DateDTO getObjectScanTimeObj() {
        return objectScanTimeObj;
    }

    public void setObjectScanTimeObj(DateDTO objectScanTimeObj) {
        this.objectScanTimeObj = objectScanTimeObj;
    }

    public DateDTO getMscScanTimeObj() {
        return mscScanTimeObj;
    }

    public void setMscScanTimeObj(DateDTO mscScanTimeObj) {
        this.mscScanTimeObj = mscScanTimeObj;
    }

    public DateDTO getImageScanTimeObj() {
        return imageScanTimeObj;
    }

    public void setImageScanTimeObj(DateDTO imageScanTimeObj) {
        this.imageScanTimeObj = imageScanTimeObj;
    }

    public List<DisplayDeviceDTO> getDevices() {
        return devices;
    }

    public void setDevices(List<DisplayDeviceDTO> devices) {
        this.devices = devices;
    }
}

/*
 * Mutable bean describing one barcode read on an object, filled from JSON with unknown properties
 * ignored. It nests a BarcodeTypeDTO, a Poly position, FeatureVectorDTO entries and the
 * DisplayDeviceDTO readers. ActivityTableDTO keeps a list of these beside the object details.
 */
package com.galrivio.as.models.common.v1;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A barcode read on an object, with the devices that read it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectBarcodeDTO {
    /**
     * Boxed Integer fields such as this one, bestDevice and codeSecurity stay null when absent
     * rather than defaulting to 0.
     */
    private Integer barcodeIndex;
    private String value;
    private BarcodeTypeDTO type;
    private Poly position;
    private String quality;
    private List<FeatureVectorDTO> featureVector;
    /**
     * A plain array, unlike the lists beside it. The setter stores the given array and the getter
     * returns that same array, so changes made through either side are shared.
     */
    private String[] conditions;
    /**
     * DisplayDeviceDTO compares by content, so two entries for the same reader in this list are
     * equal under equals.
     */
    private List<DisplayDeviceDTO> devices;
    /**
     * bestDevice is a bare Integer; nothing here ties it to an entry of the devices list.
     */
    private Integer bestDevice;
    private Integer codeSecurity;
    private String readList;

    public Integer getBarcodeIndex() {
        return barcodeIndex;
    }

    public void setBarcodeIndex(Integer barcodeIndex) {
        this.barcodeIndex = barcodeIndex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BarcodeTypeDTO getType() {
        return type;
    }

    public void setType(BarcodeTypeDTO type) {
        this.type = type;
    }

    public Poly getPosition() {
        return position;
    }

    public void setPosition(Poly position) {
        this.position = position;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public List<FeatureVectorDTO> getFeatureVector() {
        return featureVector;
    }

    public void setFeatureVector(List<FeatureVectorDTO> featureVector) {
        this.featureVector = featureVector;
    }

    public String[] getConditions() {
        return conditions;
    }

    public void setConditions(String[] conditions) {
        this.conditions = conditions;
    }

    public List<DisplayDeviceDTO> getDevices() {
        return devices;
    }

    public void setDevices(List<DisplayDeviceDTO> devices) {
        this.devices = devices;
    }

    public Integer getBestDevice() {
        return bestDevice;
    }

    public void setBestDevice(Integer bestDevice) {
        this.bestDevice = bestDevice;
    }

    public Integer getCodeSecurity() {
        return codeSecurity;
    }

    public void setCodeSecurity(Integer codeSecurity) {
        this.codeSecurity = codeSecurity;
    }

    public String getReadList() {
        return readList;
    }

    public void setReadList(String readList) {
        this.readList = readList;
    }
}

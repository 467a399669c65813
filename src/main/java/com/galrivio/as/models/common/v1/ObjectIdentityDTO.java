/*
 * Holds the identity fields that subclasses of this abstract class inherit. They are plain mutable
 * properties with no validation and no derived values. Every field starts null and changes only
 * through its setter, so any getter may return null until something sets it.
 */
package com.galrivio.as.models.common.v1;

/**
 * Identity of a scanned object, shared by the object record of the data acquisition service and the
 * object details shown: record id, image file name, VCC, sequence number, object id, index and
 * increment, the list of reading devices and the secondary id.
 */
public abstract class ObjectIdentityDTO {
    private String id;
    private String fileName;
    private String vcc;
    private String seqnb;
    private String objectId;
    /**
     * Boxed rather than int, as is increment below, so an unset value stays null instead of
     * reading as zero. Unboxing it into an int before it is set throws a NullPointerException.
     */
    private Integer objectIndex;
    private Integer increment;
    /**
     * Kept as one String, not a list. The setter stores it as given, without splitting or checking
     * it.
     */
    private String deviceList;
    private String objectSecondaryId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVcc() {
        return vcc;
    }

    public void setVcc(String vcc) {
        this.vcc = vcc;
    }

    public String getSeqnb() {
        return seqnb;
    }

    public void setSeqnb(String seqnb) {
        this.seqnb = seqnb;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Integer getObjectIndex() {
        return objectIndex;
    }

    public void setObjectIndex(Integer objectIndex) {
        this.objectIndex = objectIndex;
    }

    public Integer getIncrement() {
        return increment;
    }

    public void setIncrement(Integer increment) {
        this.increment = increment;
    }

    public String getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }

    public String getObjectSecondaryId() {
        return objectSecondaryId;
    }

    public void setObjectSecondaryId(String objectSecondaryId) {
        this.objectSecondaryId = objectSecondaryId;
    }
}

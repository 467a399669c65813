/*
 * Describes one valid barcode read: its value, type, position, quality grading and conditions. It
 * also records the reading devices twice, as DisplayDeviceDTO objects and as text. All fields are
 * filled through setters.
 */
package com.galrivio.il.commons.objects;

import com.galrivio.as.models.common.v1.DisplayDeviceDTO;
import com.galrivio.as.models.common.v1.Poly;
import java.util.List;

/**
 * One valid barcode read on an object, as reported by the data acquisition service.
 */
public class CodeValid {

    /** barcode value */
    private String bc;
    /** barcode type id */
    private String id;
    /** position of the code on the object */
    private Poly barcodePos;
    /**
     * Null until set, so a code may carry no grading.
     */
    private Norca norca;
    /** comma separated barcode conditions */
    private String condition;
    /** devices that read the code */
    private List<DisplayDeviceDTO> devices;
    /** device numbers that read the code */
    private String readlist;
    /** number of the device with the best read, may be "null" */
    private String bestDevice;
    /** code security, may be "null" */
    private String cs;

    public String getBc() {
        return bc;
    }

    public void setBc(String bc) {
        this.bc = bc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Poly getBarcodePos() {
        return barcodePos;
    }

    public void setBarcodePos(Poly barcodePos) {
        this.barcodePos = barcodePos;
    }

    public Norca getNorca() {
        return norca;
    }

    public void setNorca(Norca norca) {
        this.norca = norca;
    }

    /**
     * The conditions are returned unsplit. For example, "A,B" holds two conditions, and the caller
     * must split them on commas.
     */
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<DisplayDeviceDTO> getDevices() {
        return devices;
    }

    public void setDevices(List<DisplayDeviceDTO> devices) {
        this.devices = devices;
    }

    /**
     * Text counterpart of devices. The two are set separately, and nothing here keeps them in
     * step.
     */
    public String getReadlist() {
        return readlist;
    }

    public void setReadlist(String readlist) {
        this.readlist = readlist;
    }

    /**
     * This may return the text "null" rather than a Java null, so a null check alone does not
     * detect a missing value.
     */
    public String getBestDevice() {
        return bestDevice;
    }

    public void setBestDevice(String bestDevice) {
        this.bestDevice = bestDevice;
    }

    /**
     * As with bestDevice, test for both null and the text "null".
     */
    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }
}

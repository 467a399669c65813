/*
 * A mutable bean describing one control box. Its fields start null until set.
 */
package com.galrivio.il.commons.model.global;

import com.galrivio.as.models.common.v1.DateDTO;
import java.time.Instant;

/**
 * A control box: a reference box with a special barcode that is sent through a system to check its measurements.
 */
public class ControlBoxDTO {

    private String id;
    private String name;
    private String barcode;
    /**
     * The date added uses the shared DateDTO type, while lastScanTime is a plain Instant.
     */
    private DateDTO dateAdded;
    /** last time an object with the barcode was seen */
    private Instant lastScanTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public DateDTO getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(DateDTO dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Instant getLastScanTime() {
        return lastScanTime;
    }

    public void setLastScanTime(Instant lastScanTime) {
        this.lastScanTime = lastScanTime;
    }
}

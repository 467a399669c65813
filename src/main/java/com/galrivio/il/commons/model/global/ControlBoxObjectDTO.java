/*
 * An object measurement that can only be set through the constructor and has no setters. Instances
 * sort by their scan times through compareTo.
 */
package com.galrivio.il.commons.model.global;

import java.time.Instant;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * Measurements of one object seen with a control box barcode: its dimensions and weight and the
 * devices that read each barcode. Objects are ordered by scan time, oldest first.
 */
public class ControlBoxObjectDTO implements Comparable<ControlBoxObjectDTO> {

    /**
     * Built once for all instances. It compares objectScanTime first and uses mscScanTime only to
     * break ties; a null time sorts before any time. For example, an object with no object scan
     * time comes before one scanned at 10:00, and two objects scanned at 10:00 are ordered by
     * their MSC scan times.
     */
    private static final Comparator<ControlBoxObjectDTO> ORDER = Comparator
            .comparing(ControlBoxObjectDTO::getObjectScanTime, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(ControlBoxObjectDTO::getMscScanTime, Comparator.nullsFirst(Comparator.naturalOrder()));

    private String systemName;
    /**
     * Either scan time may be null; the comparator puts nulls first.
     */
    private Instant objectScanTime;
    private Instant mscScanTime;
    /**
     * Stored in dimensionUnit.
     */
    private float length;
    private float width;
    private float height;
    /**
     * Stored in weightUnit.
     */
    private float weight;
    private String dimensionUnit;
    private String weightUnit;
    /** Barcode value to the numbers of the devices that read it. */
    private Map<String, Set<Integer>> barcodeDevices;

    public ControlBoxObjectDTO(String systemName, Instant objectScanTime, Instant mscScanTime, float length, float width,
            float height, float weight, String dimensionUnit, String weightUnit, Map<String, Set<Integer>> barcodeDevices) {
        this.systemName = systemName;
        this.objectScanTime = objectScanTime;
        this.mscScanTime = mscScanTime;
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
        this.dimensionUnit = dimensionUnit;
        this.weightUnit = weightUnit;
        // The map is not copied.
        this.barcodeDevices = barcodeDevices;
    }

    /**
     * Orders by object scan time, then by MSC scan time; missing times come first.
     */
    @Override
    public int compareTo(ControlBoxObjectDTO other) {
        return ORDER.compare(this, other);
    }

    public String getSystemName() {
        return systemName;
    }

    public Instant getObjectScanTime() {
        return objectScanTime;
    }

    public Instant getMscScanTime() {
        return mscScanTime;
    }

    public float getLength() {
        return length;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public Map<String, Set<Integer>> getBarcodeDevices() {
        return barcodeDevices;
    }
}

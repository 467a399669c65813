/*
 * Carries a polygon as a unit string and a flat coordinate list, and ignores unknown JSON
 * properties.
 */
package com.galrivio.as.models.common.v1;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Polygon of an object or barcode: its corner coordinates, in the given length unit, as
 * x1, y1, x2, y2, ...
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Poly {
    private String unit;
    private List<Float> positions;

    /**
     * Creates an empty instance, as used by JSON deserialisation.
     */
    public Poly() {
    }

    /**
     * @param unit      the length unit of the coordinates
     * @param positions the coordinates, may be null
     */
    public Poly(String unit, List<Float> positions) {
        this.unit = unit;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // through getPositions. With coordinates laid out as x1, y1, x2, y2, a triangle needs six
        // entries.
        this.positions = positions;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<Float> getPositions() {
        return positions;
    }

    public void setPositions(List<Float> positions) {
        this.positions = positions;
    }
}

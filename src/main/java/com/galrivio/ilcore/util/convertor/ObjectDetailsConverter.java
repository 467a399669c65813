/*
 * Derives the box factor of a measured object from its delivered data, preferring a supplied value
 * over one computed from volume and dimensions.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.il.commons.objects.ObjectData;
import com.galrivio.il.commons.objects.dto.ObjectDataExportDTO;

import java.util.Map;

/**
 * Values of the object details that are derived from the raw object data.
 */
public final class ObjectDetailsConverter {

    private ObjectDetailsConverter() {
    }

    /**
     * The box factor is the share of the bounding box (length x width x height) that the object's
     * real volume fills. A box factor delivered with the data is used as is; otherwise it is
     * worked out when the real volume and the three dimensions are known.
     *
     * @param objectData the object as measured
     * @return its box factor, null if unknown
     */
    public static Float getBoxFactorFromObjectData(ObjectData objectData) {
        // Only export data carries box factor, volume and dimensions, so any other ObjectData, and
        // null, gives null.
        if (!(objectData instanceof ObjectDataExportDTO)) {
            return null;
        }
        ObjectDataExportDTO exportData = (ObjectDataExportDTO) objectData;
        if (exportData.getBoxFactor() != null) {
            return exportData.getBoxFactor();
        }
        Map<String, ?> dimensions = exportData.getObjectDimensions();
        if (exportData.getRealVolume() == null || dimensions == null) {
            return null;
        }
        // A dimension counts only when stored as a Number. A String or missing entry becomes null
        // and ends the computation.
        Double length = toDouble(dimensions.get("OBJECT_LENGTH"));
        Double width = toDouble(dimensions.get("OBJECT_WIDTH"));
        Double height = toDouble(dimensions.get("OBJECT_HEIGHT"));
        // A zero product would make the division below yield Infinity or NaN, so null is returned
        // instead.
        if (length == null || width == null || height == null || length * width * height == 0) {
            return null;
        }
        // Example: a real volume of 600 in a 10 x 10 x 10 box gives 600 / 1000 = 0.6.
        return (float) (exportData.getRealVolume() / (length * width * height));
    }

    private static Double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}

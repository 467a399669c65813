/*
 * Keeps the target units in one static UnitAndTimeConfig that Spring fills through an instance
 * setter. Every static converter reads the settings of the last injected bean and does nothing
 * before that. Each converter looks up the DTO's unit text in a table of known spellings and picks
 * the target unit from the config (or, for lengths, from an explicit unit system). It converts the
 * value with the from and to factors or with APUnitConverter, then writes back the value and a
 * canonical unit label. A missing value, unknown source unit or missing target leaves the DTO
 * untouched. objectDetailsConverter runs all of them over one object.
 */
package com.galrivio.ilcore.util.convertor;

import com.galrivio.ap.globalformat.core.APUnitConverter;
import com.galrivio.ap.globalformat.model.DistanceUnit;
import com.galrivio.ap.globalformat.model.SpeedUnit;
import com.galrivio.ap.globalformat.model.VolumeUnit;
import com.galrivio.ap.globalformat.model.WeightUnit;
import com.galrivio.as.models.common.v1.ObjectDetailsDTO;
import com.galrivio.as.models.common.v1.Poly;
import com.galrivio.as.models.common.v1.UnitDataDTO;
import com.galrivio.il.commons.model.global.UnitAndTimeConfig;
import com.galrivio.il.commons.type.UnitType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts measured object values (speed, lengths, weight, volume, polygon positions) from the
 * unit they were delivered in to the unit system configured in the software settings (metric mm,
 * metric cm or imperial). Values in a unit it does not know are left as they are. Angles stay in
 * degrees. The settings bean is taken in when Spring builds this component.
 */
@Component
public class UnitConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UnitConverter.class);

    /**
     * Precision passed to every APUnitConverter rounding call here.
     */
    private static final int PRECISION = 2;

    /**
     * Source unit spellings, matched after trimming and lowercasing; "in" and "inch" both mean
     * inches.
     */
    private static final Map<String, DistanceUnit> DISTANCE_UNITS = Map.of("mm", DistanceUnit.DISTANCE_MILLIMETER,
            "cm", DistanceUnit.DISTANCE_CENTIMETER, "in", DistanceUnit.DISTANCE_INCH, "inch", DistanceUnit.DISTANCE_INCH);
    /**
     * Labels written back after conversion, one per unit, so input in "inch" is relabelled "in".
     */
    private static final Map<DistanceUnit, String> DISTANCE_LABELS = Map.of(DistanceUnit.DISTANCE_MILLIMETER, "mm",
            DistanceUnit.DISTANCE_CENTIMETER, "cm", DistanceUnit.DISTANCE_INCH, "in");
    private static final Map<String, SpeedUnit> SPEED_UNITS = Map.of("m/s", SpeedUnit.SPEED_METER_PER_SEC,
            "cm/s", SpeedUnit.SPEED_CENTIMETER_PER_SEC, "ft/min", SpeedUnit.SPEED_FEET_PER_MIN);
    private static final Map<SpeedUnit, String> SPEED_LABELS = Map.of(SpeedUnit.SPEED_METER_PER_SEC, "m/s",
            SpeedUnit.SPEED_CENTIMETER_PER_SEC, "cm/s", SpeedUnit.SPEED_FEET_PER_MIN, "ft/min");
    private static final Map<String, WeightUnit> WEIGHT_UNITS = Map.of("kg", WeightUnit.WEIGHT_KILOGRAM,
            "lb", WeightUnit.WEIGHT_POUND, "lbs", WeightUnit.WEIGHT_POUND);
    private static final Map<WeightUnit, String> WEIGHT_LABELS = Map.of(WeightUnit.WEIGHT_KILOGRAM, "kg",
            WeightUnit.WEIGHT_POUND, "lb");
    /**
     * Both the ASCII "3" forms and the superscript forms are accepted, and lowercasing leaves "³"
     * unchanged.
     */
    private static final Map<String, VolumeUnit> VOLUME_UNITS = Map.of("mm3", VolumeUnit.VOLUME_MM3,
            "mm³", VolumeUnit.VOLUME_MM3, "cm3", VolumeUnit.VOLUME_CM3, "cm³", VolumeUnit.VOLUME_CM3,
            "in3", VolumeUnit.VOLUME_INCH3, "in³", VolumeUnit.VOLUME_INCH3);
    /**
     * Output always uses the superscript form.
     */
    private static final Map<VolumeUnit, String> VOLUME_LABELS = Map.of(VolumeUnit.VOLUME_MM3, "mm³",
            VolumeUnit.VOLUME_CM3, "cm³", VolumeUnit.VOLUME_INCH3, "in³");

    /**
     * Static so the static converters can reach it. It is null until Spring calls the setter and
     * is replaced on every later call.
     */
    private static UnitAndTimeConfig unitAndTimeConfig;

    /**
     * @param config the shared unit settings
     */
    @Autowired
    public void setUnitAndTimeConfig(UnitAndTimeConfig config) {
        setConfig(config);
    }

    private static void setConfig(UnitAndTimeConfig config) {
        unitAndTimeConfig = config;
    }

    /**
     * @return the configured unit system, e.g. "METRIC_MM"; METRIC_MM while none is configured
     */
    public static String getCurrentConfigDistanceUnitType() {
        // Only this method defaults to METRIC_MM; the converters skip conversion instead when no
        // config is set.
        UnitType type = unitAndTimeConfig == null ? null : unitAndTimeConfig.getUnitType();
        return (type == null ? UnitType.METRIC_MM : type).name();
    }

    /**
     * @param speed a speed, converted in place to the configured speed unit
     */
    public static void speedConverter(UnitDataDTO speed) {
        SpeedUnit from = unit(SPEED_UNITS, speed);
        // Target speed unit comes from the settings; without settings nothing changes.
        SpeedUnit to = unitAndTimeConfig == null ? null : unitAndTimeConfig.getSpeedUnit();
        if (from == null || to == null) {
            return;
        }
        // Speed goes through APUnitConverter.convertSpeed instead of the factor ratio used for the
        // other quantities.
        speed.setValue((float) APUnitConverter.convertSpeed(speed.getValue(), from, to, PRECISION));
        // Both unit and unit label become the canonical spelling, e.g. "M/S" is written back as
        // "m/s".
        setUnit(speed, SPEED_LABELS.get(to));
    }

    /**
     * @param length a length, converted in place
     * @param unitSystemType the unit system to convert to (a UnitType name); the configured one
     *            when empty or unknown
     */
    public static void lengthConverter(UnitDataDTO length, String unitSystemType) {
        DistanceUnit from = unit(DISTANCE_UNITS, length);
        // An explicit unit system wins over the configured distance unit; objectDetailsConverter
        // always passes null.
        DistanceUnit to = distanceUnit(unitSystemType);
        if (from == null || to == null) {
            return;
        }
        length.setValue(convert(length.getValue(), from.getFactor(), to.getFactor()));
        setUnit(length, DISTANCE_LABELS.get(to));
    }

    /**
     * @param weight a weight, converted in place to the configured weight unit
     */
    public static void weightConverter(UnitDataDTO weight) {
        WeightUnit from = unit(WEIGHT_UNITS, weight);
        WeightUnit to = unitAndTimeConfig == null ? null : unitAndTimeConfig.getWeightUnit();
        if (from == null || to == null) {
            return;
        }
        weight.setValue(convert(weight.getValue(), from.getFactor(), to.getFactor()));
        setUnit(weight, WEIGHT_LABELS.get(to));
    }

    /**
     * @param volume a volume, converted in place to the configured volume unit
     */
    public static void volumeConverter(UnitDataDTO volume) {
        VolumeUnit from = unit(VOLUME_UNITS, volume);
        VolumeUnit to = unitAndTimeConfig == null ? null : unitAndTimeConfig.getVolumeUnit();
        if (from == null || to == null) {
            return;
        }
        volume.setValue(convert(volume.getValue(), from.getFactor(), to.getFactor()));
        setUnit(volume, VOLUME_LABELS.get(to));
    }

    /**
     * Angles are shown in degrees, the only angle unit; the value is only rounded.
     *
     * @param angle an angle
     */
    public static void angleConverter(UnitDataDTO angle) {
        if (angle != null && angle.getValue() != null) {
            // The unit is neither read nor changed.
            angle.setValue((float) APUnitConverter.roundingValue(angle.getValue(), PRECISION));
        }
    }

    /**
     * @param poly the corner positions of an object, converted in place to the configured distance
     *            unit
     */
    public static void polyConverter(Poly poly) {
        // Corner positions and barcode positions share one conversion.
        convertPositions(poly);
    }

    /**
     * @param position the positions of a barcode, converted in place to the configured distance
     *            unit
     */
    public static void convertBarcodePosition(Poly position) {
        convertPositions(position);
    }

    /**
     * Converts all measured values of an object in place.
     *
     * @param details the object details
     */
    public static void objectDetailsConverter(ObjectDetailsDTO details) {
        if (details == null) {
            return;
        }
        // Each field is checked inside its own converter, so a null field or one in an unknown
        // unit is skipped without stopping the rest.
        speedConverter(details.getBeltSpeed());
        lengthConverter(details.getLength(), null);
        lengthConverter(details.getWidth(), null);
        lengthConverter(details.getHeight(), null);
        lengthConverter(details.getGap(), null);
        lengthConverter(details.getGirth(), null);
        lengthConverter(details.getLongestSide(), null);
        weightConverter(details.getWeight());
        angleConverter(details.getAngle());
        volumeConverter(details.getRealVolume());
        polyConverter(details.getPoly());
    }

    private static void convertPositions(Poly poly) {
        // Without positions or a unit the polygon stays as it is.
        if (poly == null || poly.getPositions() == null || poly.getUnit() == null) {
            return;
        }
        DistanceUnit from = DISTANCE_UNITS.get(poly.getUnit().trim().toLowerCase(Locale.ROOT));
        // Positions always go to the configured distance unit.
        DistanceUnit to = distanceUnit(null);
        if (from == null || to == null) {
            return;
        }
        // Null positions stay null, and the list is replaced by a new one rather than changed.
        List<Float> converted = poly.getPositions().stream()
                .map(value -> convert(value, from.getFactor(), to.getFactor())).collect(Collectors.toList());
        poly.setPositions(converted);
        poly.setUnit(DISTANCE_LABELS.get(to));
    }

    private static DistanceUnit distanceUnit(String unitSystemType) {
        // A blank name means the configured unit is used.
        if (!StringUtils.isBlank(unitSystemType)) {
            try {
                switch (UnitType.valueOf(unitSystemType.trim())) {
                case METRIC_CM:
                    return DistanceUnit.DISTANCE_CENTIMETER;
                case IMPERIAL:
                    return DistanceUnit.DISTANCE_INCH;
                // Any other UnitType constant, METRIC_MM among them, maps to millimetres.
                default:
                    return DistanceUnit.DISTANCE_MILLIMETER;
                }
            } catch (IllegalArgumentException e) {
                // A name that is not a UnitType constant falls through to the configured unit
                // instead of failing.
                LOG.debug("Unknown unit system {}, the configured one is used", unitSystemType);
            }
        }
        // Null when no settings are set, which makes the callers skip conversion.
        return unitAndTimeConfig == null ? null : unitAndTimeConfig.getDistanceUnit();
    }

    private static <U> U unit(Map<String, U> units, UnitDataDTO data) {
        // A missing value or unit means there is nothing to convert.
        if (data == null || data.getValue() == null || data.getUnit() == null) {
            return null;
        }
        // The lookup ignores case and surrounding spaces, e.g. " KG " finds "kg"; an unknown
        // spelling gives null.
        return units.get(data.getUnit().trim().toLowerCase(Locale.ROOT));
    }

    private static Float convert(Float value, double fromFactor, double toFactor) {
        if (value == null) {
            return null;
        }
        // The value is scaled by the ratio of the two factors and then rounded. With a from factor
        // ten times the to factor, 12.345 becomes 123.45 before rounding.
        return (float) APUnitConverter.roundingValue(value * fromFactor / toFactor, PRECISION);
    }

    private static void setUnit(UnitDataDTO data, String unit) {
        // The same text goes to both unit and unit label, so any label sent in is overwritten.
        data.setUnit(unit);
        data.setUnitLabel(unit);
    }
}

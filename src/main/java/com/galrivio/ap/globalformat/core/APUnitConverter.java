/*
 * Converts speeds through metres per second and rounds every result with BigDecimal half-up.
 */
package com.galrivio.ap.globalformat.core;

import com.galrivio.ap.globalformat.model.SpeedUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts values between units and rounds them for display.
 */
public final class APUnitConverter {

	private APUnitConverter() {
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. 66.666 with 2 gives 66.67.
	 *
	 * @param value the value
	 * @param precision number of decimals
	 * @return the rounded value; NaN and infinities are returned unchanged
	 */
	public static double roundingValue(double value, int precision) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// BigDecimal.valueOf uses the shortest decimal text of the double, so 2.675 rounds to
		// 2.68, not to the 2.67 its binary value would give.
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Converts a speed between units and rounds it, e.g. 1 m/s is 196.85 ft/min.
	 *
	 * @param value the speed in the source unit
	 * @param from the source unit
	 * @param to the target unit
	 * @param precision number of decimals of the result
	 * @return the speed in the target unit; when a unit is unknown (null) the value is only rounded
	 */
	public static double convertSpeed(double value, SpeedUnit from, SpeedUnit to, int precision) {
		if (from == null || to == null) {
			return roundingValue(value, precision);
		}
		// Multiplying by the source factor gives m/s, and dividing by the target factor gives the
		// target unit; e.g. 100 cm/s is 100 × 0.01 / 1 = 1.0 m/s.
		return roundingValue(value * from.getFactor() / to.getFactor(), precision);
	}
}

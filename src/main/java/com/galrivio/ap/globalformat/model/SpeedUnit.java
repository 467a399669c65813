/*
 * Speed units with m/s factors for APUnitConverter.convertSpeed; feet per minute is 0.3048 m
 * divided by 60 seconds, 0.00508 m/s.
 */
package com.galrivio.ap.globalformat.model;

/**
 * Units of speed (belt speed), each with its factor to metres per second.
 */
public enum SpeedUnit {

	/** metres per second */
	SPEED_METER_PER_SEC(1.0),
	/** centimetres per second */
	SPEED_CENTIMETER_PER_SEC(0.01),
	/** feet per minute */
	SPEED_FEET_PER_MIN(0.3048 / 60.0);

	private final double factor;

	SpeedUnit(double factor) {
		this.factor = factor;
	}

	/**
	 * @return how many metres per second one of this unit is
	 */
	public double getFactor() {
		return factor;
	}
}

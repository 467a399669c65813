/*
 * Weight units with kilogram factors; dividing by the pound factor turns 1 kg into about 2.2046
 * lb.
 */
package com.galrivio.ap.globalformat.model;

/**
 * Units of weight, each with its factor to kilograms.
 */
public enum WeightUnit {

	/** kilograms */
	WEIGHT_KILOGRAM(1.0),
	/** pounds */
	WEIGHT_POUND(0.45359237);

	private final double factor;

	WeightUnit(double factor) {
		this.factor = factor;
	}

	/**
	 * @return how many kilograms one of this unit is
	 */
	public double getFactor() {
		return factor;
	}
}

/*
 * Length units with metre factors; the ratio of two factors converts between them, e.g. 0.0254 /
 * 0.001 = 25.4 mm per inch.
 */
package com.galrivio.ap.globalformat.model;

/**
 * Units of length, each with its factor to metres.
 */
public enum DistanceUnit {

	/** millimetres */
	DISTANCE_MILLIMETER(0.001),
	/** centimetres */
	DISTANCE_CENTIMETER(0.01),
	/** inches */
	DISTANCE_INCH(0.0254);

	private final double factor;

	DistanceUnit(double factor) {
		this.factor = factor;
	}

	/**
	 * @return how many metres one of this unit is
	 */
	public double getFactor() {
		return factor;
	}
}

/*
 * Volume units with cubic-metre factors; the inch factor is 0.0254 cubed, about 1.6387E-5 m³, so
 * one cubic inch is about 16387 mm³.
 */
package com.galrivio.ap.globalformat.model;

/**
 * Units of volume, each with its factor to cubic metres.
 */
public enum VolumeUnit {

	/** cubic millimetres */
	VOLUME_MM3(1.0E-9),
	/** cubic centimetres */
	VOLUME_CM3(1.0E-6),
	/** cubic inches */
	VOLUME_INCH3(0.0254 * 0.0254 * 0.0254);

	private final double factor;

	VolumeUnit(double factor) {
		this.factor = factor;
	}

	/**
	 * @return how many cubic metres one of this unit is
	 */
	public double getFactor() {
		return factor;
	}
}

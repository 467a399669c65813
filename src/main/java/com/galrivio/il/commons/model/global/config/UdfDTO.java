/*
 * Holds one field name, read through its getter only.
 */
package com.galrivio.il.commons.model.global.config;

/**
 * A user defined field of the objects, as named in the exported CSV columns.
 */
public class UdfDTO {

	private String name;

	public String getName() {
		return name;
	}
}

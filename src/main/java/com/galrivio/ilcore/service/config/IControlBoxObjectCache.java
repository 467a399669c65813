package com.galrivio.ilcore.service.config;

import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;

import java.util.Map;
import java.util.TreeSet;

/**
 * Cache of the objects measured with a control box barcode, per system name.
 */
public interface IControlBoxObjectCache {

	/**
	 * Stores a measured control box object in the history of its system.
	 *
	 * @param controlBoxObj the object
	 */
	void saveControlBoxObject(ControlBoxObjectDTO controlBoxObj);

	/**
	 * @return system name to the history of its control box objects, loaded when empty
	 */
	Map<String, TreeSet<ControlBoxObjectDTO>> getAllControlBoxObjects();

	/**
	 * Loads the control box object history by searching the objects with the control box barcodes.
	 */
	void updateControlBoxObjectCache();
}

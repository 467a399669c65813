package com.galrivio.ilcore.service.config;

import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ControlBoxObjectDTO;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Control boxes: reference boxes with a special barcode that are sent through the systems to check
 * their measurements. Implemented by the control box configuration cache.
 */
public interface IControlBoxService {

	/**
	 * @param locale    locale of the dates
	 * @param isStartup true to read the database again
	 * @return all configured control boxes
	 */
	Collection<ControlBoxDTO> getAllControlBoxes(String locale, boolean isStartup);

	/**
	 * @param name control box name
	 * @return the barcode of the control box, empty when the name is unknown
	 */
	String getSpecialBarcode(String name);

	/**
	 * @param barcode           control box barcode
	 * @param controlBoxObjects system name to the history of its control box objects
	 * @return the names of the systems whose latest measurement of the control box deviates from
	 *         their first one
	 */
	Set<String> getSystemNames(String barcode, Map<String, TreeSet<ControlBoxObjectDTO>> controlBoxObjects);
}

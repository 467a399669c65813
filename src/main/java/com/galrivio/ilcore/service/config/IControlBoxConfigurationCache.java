package com.galrivio.ilcore.service.config;

import com.galrivio.il.commons.model.global.ControlBoxDTO;

import java.util.Collection;
import java.util.Set;

/**
 * Cache of the configured control boxes, keyed by control box name.
 */
public interface IControlBoxConfigurationCache {

	/**
	 * Reads the control boxes from the database into the cache.
	 *
	 * @param locale locale of the dates in the cached DTOs
	 */
	void refreshCache(String locale);

	/**
	 * @param locale    locale of the dates
	 * @param isStartup true to read the database again
	 * @return all cached control boxes
	 */
	Collection<ControlBoxDTO> getAllControlBoxes(String locale, boolean isStartup);

	/**
	 * @return the barcodes of all cached control boxes
	 */
	Set<String> getSpecialBarcodes();

	/**
	 * @param name control box name
	 * @return the barcode of the control box, empty when the name is unknown
	 */
	String getSpecialBarcode(String name);

	/**
	 * Sets the last scan time of the control boxes with this barcode to now.
	 *
	 * @param barcode the scanned barcode
	 */
	void updateLastScanTime(String barcode);
}

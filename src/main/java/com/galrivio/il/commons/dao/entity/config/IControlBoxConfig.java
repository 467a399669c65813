package com.galrivio.il.commons.dao.entity.config;

import java.time.Instant;

/**
 * A control box: an object with a special barcode that is sent through the systems to check them.
 */
public interface IControlBoxConfig {

	/** @return the id, null before the box is stored */
	Short getId();

	/** @return the unique name */
	String getName();

	/** @return the barcode of the box */
	String getBarcode();

	/** @return when the box was added */
	Instant getDateAdded();

	/** @return when the barcode was last read, or null */
	Instant getLastScanTime();
}

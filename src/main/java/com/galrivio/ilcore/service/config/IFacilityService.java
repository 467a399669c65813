package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;

import java.util.Map;

/**
 * Facility level look-ups: device types and barcode type labels.
 */
public interface IFacilityService {

	/**
	 * @param facilityId the facility id
	 * @param locale     the locale
	 * @return device type name to device type
	 * @throws BaseException when the facility is not configured
	 */
	Map<String, DeviceTypeDTO> getDeviceTypes(String facilityId, String locale) throws BaseException;

	/**
	 * @param facilityId the facility id
	 * @param locale     the locale
	 * @return barcode type code to its label; empty when there are none
	 */
	Map<String, String> getBarcodeTranslations(String facilityId, String locale);
}

package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;

/**
 * Reads and stores the configuration of a facility (its device types and software settings).
 */
public interface IFacilityConfigService {

	/**
	 * @param facilityId the facility id
	 * @return the facility configuration
	 * @throws BaseException when the facility is not configured
	 */
	IFacilityConfig getFacilityConfig(String facilityId) throws BaseException;

	/**
	 * Stores the facility configuration.
	 *
	 * @param facilityConfig the facility configuration
	 * @throws BaseException when it cannot be stored
	 */
	void saveFacilityConfig(IFacilityConfig facilityConfig) throws BaseException;
}

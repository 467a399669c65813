package com.galrivio.ilcore.service.config;

import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;

/**
 * Cache of the facility configurations, keyed by facility id.
 */
public interface IFacilityConfigurationCache {

	/**
	 * Reloads all facility configurations from the database.
	 *
	 * @param isStartup true at start: then no change notification is sent
	 */
	void refreshCache(boolean isStartup);

	/**
	 * @param facilityId the facility id
	 * @return the facility configuration, read from the database on a cache miss; null when there
	 *         is none
	 */
	IFacilityConfig getFacilityConfig(String facilityId);

	/**
	 * Puts a stored facility configuration into the cache.
	 *
	 * @param facilityConfig the facility configuration
	 */
	void updateFacilityConfig(IFacilityConfig facilityConfig);
}

package com.galrivio.ilcore.dao;

import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;

import java.util.List;

/**
 * Stores and reads the facilities with their device types and settings.
 */
public interface IFacilityConfigDAO {

	/** @return every facility */
	List<IFacilityConfig> getAll();

	/**
	 * @param facilityId the facility id
	 * @return the facility, or null when there is none with this id
	 */
	IFacilityConfig getFacilityConfig(String facilityId);

	/**
	 * Stores the facility with its device type list and settings.
	 *
	 * @param facilityConfig the facility
	 * @return the stored facility
	 */
	IFacilityConfig store(IFacilityConfig facilityConfig);
}

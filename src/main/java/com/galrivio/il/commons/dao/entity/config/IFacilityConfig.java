package com.galrivio.il.commons.dao.entity.config;

import java.util.Map;
import java.util.Set;

/**
 * The configuration of a facility: its device types and software settings.
 */
public interface IFacilityConfig {

	/** @return the facility id as text */
	String getFacilityId();

	/** @return the facility name */
	String getFacilityName();

	/** @return the device types available in the facility */
	Set<IDeviceType> getDeviceTypes();

	/** @return device type name -> device type */
	Map<String, IDeviceType> getDeviceTypeMap();

	/** @return category code -> (setting code -> setting) */
	Map<String, Map<String, ISettingConfig>> getSettings();
}

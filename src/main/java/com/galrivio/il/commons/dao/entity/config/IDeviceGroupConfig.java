package com.galrivio.il.commons.dao.entity.config;

import java.util.Map;

/**
 * A named group of devices of one system.
 */
public interface IDeviceGroupConfig {

	/** @return the device group id as text */
	String getDeviceGroupId();

	/** @return the device group name */
	String getDeviceGroupName();

	/** @return device id -> device of the devices in the group */
	Map<String, IDeviceConfig> getAssignedDevices();
}

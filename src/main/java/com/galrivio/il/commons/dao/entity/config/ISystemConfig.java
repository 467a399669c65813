package com.galrivio.il.commons.dao.entity.config;

import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.il.commons.dao.entity.ISystem;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

/**
 * The configuration of a system: its devices, device groups, statistics, image server and the
 * system groups it belongs to.
 */
public interface ISystemConfig extends ISystem {

	/** @return the facility id as text */
	String getFacilityId();

	/** @return the unique system name */
	String getSystemName();

	/** @return the label shown for the system */
	String getSystemLabel();

	/** @return the redundancy type, e.g. "Non-Redundant"; may be null */
	String getSystemType();

	/** @return when the system was added */
	Instant getDateAdded();

	/** @return device id -> device */
	Map<String, IDeviceConfig> getDevices();

	/**
	 * @param deviceId the device id
	 * @return the device
	 * @throws ResourceNotFoundException when the system has no such device
	 */
	IDeviceConfig getDevice(String deviceId) throws ResourceNotFoundException;

	/** @return device group id -> device group */
	Map<String, IDeviceGroupConfig> getDeviceGroups();

	/** @return condition id -> (statistic id -> statistic) of all statistics of the system */
	Map<String, Map<String, IStatisticConfig>> getStatistics();

	/** @return the statistics of the barcode level (BLC) conditions, keyed like getStatistics */
	Map<String, Map<String, IStatisticConfig>> getBarcodeLevelStatistics();

	/** @return the statistics of the object level (OLC) conditions, keyed like getStatistics */
	Map<String, Map<String, IStatisticConfig>> getObjectLevelStatistics();

	/** @return the image server the system sends images to, or null */
	IImageServer getImageServer();

	/** @return the devices whose images go to the image server */
	Set<? extends IDeviceConfig> getImageServerDevices();

	/**
	 * Sets the image server of the system.
	 *
	 * @param imageServer the image server, null for none
	 */
	void add(IImageServer imageServer);

	/**
	 * @param <T> the group type the caller wants
	 * @return the system groups the system belongs to
	 */
	<T extends ISystemGroup> Set<T> getSystemGroups();

	/**
	 * Makes sure the set of system groups exists.
	 */
	void initSystemGroups();

	/**
	 * Links the system to a system group.
	 *
	 * @param systemGroup the group
	 */
	void add(ISystemGroup systemGroup);

	/**
	 * Unlinks the system from a system group.
	 *
	 * @param systemGroup the group
	 */
	void remove(ISystemGroup systemGroup);
}

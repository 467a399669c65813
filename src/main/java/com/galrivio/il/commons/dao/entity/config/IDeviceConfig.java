package com.galrivio.il.commons.dao.entity.config;

import java.time.Instant;
import java.util.Map;

/**
 * A device (reader, camera, ...) of a system.
 */
public interface IDeviceConfig {

	/** @return the device id as text, null before the device is stored */
	String getDeviceId();

	/** @return the device name */
	String getDeviceName();

	/** @return the device number as text */
	String getDeviceNumber();

	/** @return the name of the device type */
	String getDeviceType();

	/** @return the id of the device type */
	Integer getDeviceTypeId();

	/** @return the template name of the device type */
	String getDeviceTemplateName();

	/** @return the no-read threshold */
	Integer getNoReadThreshold();

	/** @return the FTP password as stored */
	String getFtpPassword();

	/** @return the FTP user id */
	String getFtpUserId();

	/** @return the IP address */
	String getIpAddress();

	/** @return when the device was added */
	Instant getDateAdded();

	/** @return when the device was last changed */
	Instant getLastModified();

	/**
	 * @return condition id -> (statistic id -> expected threshold) of the statistics assigned to
	 *         the device
	 */
	Map<String, Map<String, Float>> getAssignedStatistics();

	/**
	 * Removes every statistic from the device.
	 */
	void clearStatistics();
}

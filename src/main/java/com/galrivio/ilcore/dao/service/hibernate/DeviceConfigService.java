/*
 * Applies device add, update and delete requests to a system configuration entity in memory. Add
 * and update both run copy, which looks up the device type through the repository, checks that the
 * device number fits in a signed byte and rebuilds the device's statistics by matching their ids
 * against the system's statistics. assignDeviceGroups then puts the device into exactly the groups
 * named in the DTO's group map. Every change sets the system's last-modified time. The system
 * passed in must be the SystemConfig entity, because every method casts it.
 */
package com.galrivio.ilcore.dao.service.hibernate;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.Device;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceGroup;
import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemStatistic;
import com.galrivio.ilcore.dao.hibernate.config.repository.IDeviceTypeRepository;
import com.galrivio.ilcore.dao.service.IDeviceConfigService;

import java.time.Instant;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Applies device changes to the system configuration entity in memory. The caller stores the
 * system afterwards, which stores the devices with it.
 */
@Service
public class DeviceConfigService implements IDeviceConfigService {

	private static final Logger LOG = LoggerFactory.getLogger(DeviceConfigService.class);

	/**
	 * Used only by copy, to turn the DTO's device type name into a DeviceType entity.
	 */
	@Autowired
	private IDeviceTypeRepository deviceTypeRepository;

	/**
	 * The device and the system get the same instant. copy runs before the device is attached, so
	 * a rejected DTO never reaches the system's device set.
	 */
	@Override
	public void addDevice(ISystemConfig systemConfig, DeviceDTO deviceDTO, String authorization) throws BaseException {
		SystemConfig system = (SystemConfig) systemConfig;
		Device device = new Device();
		copy(deviceDTO, device, system);
		Instant now = Instant.now();
		device.setDateAdded(now);
		device.setLastModified(now);
		// The assigned device set is created on first use, so a system without devices can still
		// take its first one.
		if (system.getAssignedDevices() == null) {
			system.setAssignedDevices(new HashSet<>());
		}
		system.getAssignedDevices().add(device);
		// A null group map counts as empty, so the new device joins no group.
		assignDeviceGroups(system, device, deviceDTO.getDeviceGroups() != null ? deviceDTO.getDeviceGroups() : Map.of());
		system.setLastModified(now);
		LOG.info("Added device {} ({}) to system {}", device.getDeviceName(), device.getDeviceNumber(),
				system.getSystemName());
	}

	/**
	 * The device is looked up by id. If the lookup fails, the failure propagates before any field
	 * is changed.
	 */
	@Override
	public void updateDevice(ISystemConfig systemConfig, DeviceDTO deviceDTO, String authorization)
			throws BaseException {
		SystemConfig system = (SystemConfig) systemConfig;
		Device device = system.getDevice(deviceDTO.getDeviceId());
		copy(deviceDTO, device, system);
		Instant now = Instant.now();
		device.setLastModified(now);
		// Without a group list the device stays in its groups.
		if (deviceDTO.getDeviceGroups() != null) {
			assignDeviceGroups(system, device, deviceDTO.getDeviceGroups());
		}
		system.setLastModified(now);
	}

	/**
	 * The device is removed from the image server devices and from every group before it leaves
	 * the assigned set, so nothing keeps a reference to an unassigned device. A missing device is
	 * logged and rethrown. Otherwise the method always returns true.
	 */
	@Override
	public boolean deleteDevice(ISystemConfig systemConfig, String deviceId, String authorization)
			throws BaseException {
		SystemConfig system = (SystemConfig) systemConfig;
		Device device;
		try {
			device = system.getDevice(deviceId);
		} catch (ResourceNotFoundException e) {
			LOG.warn("Device {} is not configured in system {}", deviceId, system.getSystemName());
			throw e;
		}
		if (system.getImageServerDevices() != null) {
			system.getImageServerDevices().remove(device);
		}
		if (system.getDeviceGroupSet() != null) {
			system.getDeviceGroupSet().forEach(group -> group.getDevices().remove(device));
		}
		system.getAssignedDevices().remove(device);
		system.setLastModified(Instant.now());
		return true;
	}

	/**
	 * Copies the values of the DTO onto the device; the statistics are matched by id with the
	 * statistics of the system.
	 */
	private void copy(DeviceDTO deviceDTO, Device device, SystemConfig system) throws ParameterValidationException {
		// An unknown type name fails with a ParameterValidationException that names it.
		DeviceType type = deviceTypeRepository.findByName(deviceDTO.getDeviceType())
				.orElseThrow(() -> new ParameterValidationException(
						"The device type " + deviceDTO.getDeviceType() + " is not configured"));
		Integer number = deviceDTO.getDeviceNumber();
		// Accepts -128 to 127. For example, 127 passes and 200 or null is rejected. Both checks
		// run before any setter, so a rejected DTO leaves the device unchanged.
		if (number == null || number < Byte.MIN_VALUE || number > Byte.MAX_VALUE) {
			throw new ParameterValidationException("The device number " + number + " is not valid");
		}
		device.setType(type);
		device.setDeviceName(deviceDTO.getDeviceName());
		device.setDeviceNumber(number.byteValue());
		device.setNoReadThreshold(deviceDTO.getNoreadThreshold());
		// Surrounding whitespace is trimmed from the IP address; a null address stays null.
		device.setIpAddress(deviceDTO.getIpAddress() != null ? deviceDTO.getIpAddress().trim() : null);
		device.setFtpUserId(deviceDTO.getFtpUserId());
		device.setFtpPassword(deviceDTO.getFtpPassword());
		// Clearing first makes the DTO's list replace the old statistics rather than add to them.
		// A null list leaves the device with none.
		device.clearStatistics();
		if (deviceDTO.getStatistics() != null) {
			for (StatisticDTO statisticDTO : deviceDTO.getStatistics()) {
				SystemStatistic statistic = findStatistic(system, statisticDTO);
				if (statistic == null) {
					LOG.warn("Statistic {} is not configured in system {}, it is not assigned to the device",
							statisticDTO.getStatisticId(), system.getSystemName());
				} else {
					// A null threshold stays null; any other threshold is narrowed to float.
					device.add(statistic,
							statisticDTO.getThreshold() != null ? statisticDTO.getThreshold().floatValue() : null);
				}
			}
		}
	}

	/**
	 * Returns null when the system has no statistics or the DTO has no id. Otherwise the id is
	 * turned into its string form and compared with each system statistic's id, and the first
	 * match is returned.
	 */
	private static SystemStatistic findStatistic(SystemConfig system, StatisticDTO statisticDTO) {
		if (system.getAssignedStatistics() == null || statisticDTO.getStatisticId() == null) {
			return null;
		}
		String id = String.valueOf(statisticDTO.getStatisticId());
		return system.getAssignedStatistics().stream().filter(statistic -> id.equals(statistic.getStatisticId()))
				.findFirst().orElse(null);
	}

	/**
	 * Puts the device into exactly the groups whose ids are keys of the map.
	 */
	private static void assignDeviceGroups(SystemConfig system, Device device, Map<String, String> groups) {
		// With no groups configured, group membership is left alone.
		if (system.getDeviceGroupSet() == null) {
			return;
		}
		// Only the map's keys decide membership; its values are ignored.
		for (DeviceGroup group : system.getDeviceGroupSet()) {
			if (groups.containsKey(group.getDeviceGroupId())) {
				group.getDevices().add(device);
			} else {
				group.getDevices().remove(device);
			}
		}
	}
}

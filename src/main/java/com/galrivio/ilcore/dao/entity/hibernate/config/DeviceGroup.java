/*
 * Maps a system_device_group row and links it to its devices through the device_group_device
 * table, loading them eagerly with the group; the interface view returns those devices keyed by
 * device id.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IDeviceGroupConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A named group of devices of one system.
 */
@Entity
@Table(name = "system_device_group")
public class DeviceGroup extends BaseConfigEntity implements IDeviceGroupConfig {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 128)
	private String deviceGroupName;

	/**
	 * The set starts out empty, so a group built in code has no devices rather than null.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "device_group_device", joinColumns = @JoinColumn(name = "device_group_id"),
			inverseJoinColumns = @JoinColumn(name = "device_id"))
	private Set<Device> devices = new HashSet<>();

	@Override
	public String getDeviceGroupId() {
		// Null until the row has an id; otherwise the number as text, so 42 gives "42".
		return getId() != null ? String.valueOf(getId()) : null;
	}

	@Override
	public String getDeviceGroupName() {
		return deviceGroupName;
	}

	/**
	 * @return the devices of the group
	 */
	public Set<Device> getDevices() {
		// Returns the live set, so changes to it alter the join rows when the group is saved.
		return devices;
	}

	@Override
	public Map<String, IDeviceConfig> getAssignedDevices() {
		// Builds a new map on each call, ordered as the HashSet iterates; when two devices share a
		// device id, only the last one is kept.
		Map<String, IDeviceConfig> result = new LinkedHashMap<>();
		if (devices != null) {
			devices.forEach(device -> result.put(device.getDeviceId(), device));
		}
		return result;
	}

	@Override
	public String toString() {
		return "DeviceGroup [id=" + getId() + ", deviceGroupName=" + deviceGroupName + "]";
	}
}

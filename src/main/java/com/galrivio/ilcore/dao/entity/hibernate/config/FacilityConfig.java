/*
 * Maps a facility row with two relations. Its device types come through the facility_device_type
 * join table, and its settings are facility_setting rows that carry facility_id. Both relations
 * load eagerly, and getDeviceTypeMap and getSettings build fresh lookup maps from them on each
 * call. The settings are owned: cascade ALL with orphan removal saves them with the facility and
 * deletes any setting dropped from the set.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.IDeviceType;
import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.entity.config.ISettingConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Facility entity with its device types and software settings.
 */
@Entity
@Table(name = "facility")
public class FacilityConfig extends BaseConfigEntity implements IFacilityConfig {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 128)
	private String facilityName;

	/**
	 * Many-to-many without cascade: saving the facility writes only the join rows, never the
	 * device types themselves.
	 */
	@ManyToMany(targetEntity = DeviceType.class, fetch = FetchType.EAGER)
	@JoinTable(name = "facility_device_type", joinColumns = @JoinColumn(name = "facility_id"),
			inverseJoinColumns = @JoinColumn(name = "device_type_id"))
	private Set<IDeviceType> deviceTypes = new HashSet<>();

	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "facility_id")
	private Set<SettingsConfig> settingSet = new HashSet<>();

	@Override
	public String getFacilityId() {
		// The numeric id as text, or null before the facility is saved.
		return getId() != null ? String.valueOf(getId()) : null;
	}

	@Override
	public String getFacilityName() {
		return facilityName;
	}

	@Override
	public Set<IDeviceType> getDeviceTypes() {
		return deviceTypes;
	}

	@Override
	public Map<String, IDeviceType> getDeviceTypeMap() {
		Map<String, IDeviceType> result = new LinkedHashMap<>();
		if (deviceTypes != null) {
			// Keyed by type name in the set's iteration order; two types with the same name leave
			// only the one met later.
			deviceTypes.forEach(type -> result.put(type.getName(), type));
		}
		return result;
	}

	/**
	 * The map is built on each call; the setting objects in it are the stored ones, so changing
	 * their values and saving the facility stores the change.
	 */
	@Override
	public Map<String, Map<String, ISettingConfig>> getSettings() {
		Map<String, Map<String, ISettingConfig>> result = new LinkedHashMap<>();
		if (settingSet != null) {
			// Sorts by id so the map order is stable, with an unsaved setting counted as id 0.
			// Example: settings with ids 5 and 2 in userSettings give userSettings mapped to the
			// code of 2, then the code of 5. A code repeated within one category keeps the setting
			// with the higher id.
			settingSet.stream()
					.sorted((a, b) -> Integer.compare(a.getId() != null ? a.getId() : 0, b.getId() != null ? b.getId() : 0))
					.forEach(setting -> result.computeIfAbsent(setting.getCategoryCode(), k -> new LinkedHashMap<>())
							.put(setting.getCode(), setting));
		}
		return result;
	}

	@Override
	public String toString() {
		return "FacilityConfig [id=" + getId() + ", facilityName=" + facilityName + "]";
	}
}

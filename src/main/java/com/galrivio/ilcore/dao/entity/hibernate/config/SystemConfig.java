/*
 * Maps a system_config row together with what hangs off a system. Its devices, device groups and
 * statistics are owned, cascaded and loaded eagerly; the devices that send images to an image
 * server come through a join table; and the image server itself is a many-to-one reference.
 * getDevices, getDeviceGroups and the statistic maps are rebuilt from these sets on each call.
 * System groups are not stored: they exist only once linked at runtime through initSystemGroups,
 * add and remove. Equality and hashing follow the database id, and fall back to object identity
 * before the system is saved.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.as.models.common.v1.enums.EvaluationConditionLevel;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.IDeviceGroupConfig;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.time.Instant;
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System configuration entity. The system groups are not stored here: the system group cache
 * links them after loading.
 */
@Entity
@Table(name = "system_config")
public class SystemConfig extends BaseConfigEntity implements ISystemConfig {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LoggerFactory.getLogger(SystemConfig.class);

	/**
	 * Held as a Short column; setFacilityId parses text into it and getFacilityId turns it back
	 * into text.
	 */
	@Column(name = "facility_id")
	private Short facility;

	@Column(name = "name", length = 128)
	private String systemName;

	@Column(name = "label", length = 128)
	private String systemLabel;

	@Column(name = "system_type", length = 32)
	private String systemType;

	@Column(name = "min_read_cycles")
	private Integer minReadCycles;

	@Column(name = "moving_average_length")
	private Integer movingAverageLength;

	@Column(name = "moving_average_warning_threshold")
	private Float movingAverageWarningThreshold;

	@Column(name = "noread_threshold")
	private Integer noreadThreshold;

	@Column(name = "file_name_millisecond_required")
	private Boolean fileNameMilliSecondRequired;

	@Column(name = "date_added")
	private Instant dateAdded;

	@Column(name = "last_modified")
	private Instant lastModified;

	/**
	 * The Device rows carry system_id. With cascade ALL and orphan removal, removing a device from
	 * this set deletes its row when the system is saved.
	 */
	@JsonIgnore
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "system_id")
	private Set<Device> assignedDevices = new HashSet<>();

	/**
	 * No cascade: saving writes only rows of system_image_server_device, never the devices
	 * themselves.
	 */
	@JsonIgnore
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "system_image_server_device", joinColumns = @JoinColumn(name = "system_id"),
			inverseJoinColumns = @JoinColumn(name = "device_id"))
	private Set<Device> imageServerDevices = new HashSet<>();

	@JsonIgnore
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "system_id")
	private Set<DeviceGroup> deviceGroupSet = new HashSet<>();

	/**
	 * Owned like the devices, so removing a statistic from the set deletes its row on save.
	 */
	@JsonIgnore
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "system_id")
	private Set<SystemStatistic> assignedStatistics = new HashSet<>();

	/**
	 * Many systems may point to one server. There is no cascade, so saving a system never saves
	 * the server.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "image_server_id")
	private ImageServer imageServer;

	/**
	 * Not stored; it starts empty and is filled through add(ISystemGroup).
	 */
	@JsonIgnore
	@Transient
	private Set<ISystemGroup> systemGroups = new HashSet<>();

	@Override
	public String getSystemId() {
		// The id as text, or null until the system is saved.
		return getId() != null ? String.valueOf(getId()) : null;
	}

	@Override
	public String getFacilityId() {
		return facility != null ? String.valueOf(facility) : null;
	}

	/**
	 * @param facilityId the facility id as text, a number
	 */
	public void setFacilityId(String facilityId) {
		// Null or blank text stores null, and "12" or " 12 " stores 12. Text that is not a number,
		// or is outside the short range such as "40000", throws NumberFormatException.
		this.facility = facilityId == null || facilityId.trim().isEmpty() ? null : Short.valueOf(facilityId.trim());
	}

	@Override
	public String getSystemName() {
		return systemName;
	}

	/**
	 * @param systemName the name to set
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	@Override
	public String getSystemLabel() {
		return systemLabel;
	}

	/**
	 * @param systemLabel the label to set
	 */
	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}

	@Override
	public String getSystemType() {
		return systemType;
	}

	/**
	 * @param systemType the redundancy type to set
	 */
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	/**
	 * @return the minimum read cycles
	 */
	public Integer getMinReadCycles() {
		return minReadCycles;
	}

	/**
	 * @param minReadCycles the minimum read cycles to set
	 */
	public void setMinReadCycles(Integer minReadCycles) {
		this.minReadCycles = minReadCycles;
	}

	/**
	 * @return the moving average length
	 */
	public Integer getMovingAverageLength() {
		return movingAverageLength;
	}

	/**
	 * @param movingAverageLength the moving average length to set
	 */
	public void setMovingAverageLength(Integer movingAverageLength) {
		this.movingAverageLength = movingAverageLength;
	}

	/**
	 * @return the moving average warning threshold
	 */
	public Float getMovingAverageWarningThreshold() {
		return movingAverageWarningThreshold;
	}

	/**
	 * @param movingAverageWarningThreshold the threshold to set
	 */
	public void setMovingAverageWarningThreshold(Float movingAverageWarningThreshold) {
		this.movingAverageWarningThreshold = movingAverageWarningThreshold;
	}

	/**
	 * @return the no-read threshold
	 */
	public Integer getNoreadThreshold() {
		return noreadThreshold;
	}

	/**
	 * @param noreadThreshold the no-read threshold to set
	 */
	public void setNoreadThreshold(Integer noreadThreshold) {
		this.noreadThreshold = noreadThreshold;
	}

	/**
	 * @return whether image file names carry milliseconds
	 */
	public Boolean getFileNameMilliSecondRequired() {
		return fileNameMilliSecondRequired;
	}

	/**
	 * @param fileNameMilliSecondRequired whether image file names carry milliseconds
	 */
	public void setFileNameMilliSecondRequired(Boolean fileNameMilliSecondRequired) {
		this.fileNameMilliSecondRequired = fileNameMilliSecondRequired;
	}

	@Override
	public Instant getDateAdded() {
		return dateAdded;
	}

	/**
	 * @param dateAdded when the system was added
	 */
	public void setDateAdded(Instant dateAdded) {
		this.dateAdded = dateAdded;
	}

	/**
	 * @return when the system was last changed
	 */
	public Instant getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified when the system was last changed
	 */
	public void setLastModified(Instant lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the devices of the system
	 */
	public Set<Device> getAssignedDevices() {
		return assignedDevices;
	}

	/**
	 * @param assignedDevices the devices to set
	 */
	public void setAssignedDevices(Set<Device> assignedDevices) {
		// Replaces the collection object itself, whereas setImageServerDevices refills the stored
		// one.
		this.assignedDevices = assignedDevices;
	}

	@Override
	public Map<String, IDeviceConfig> getDevices() {
		Map<String, IDeviceConfig> result = new LinkedHashMap<>();
		if (assignedDevices != null) {
			// Keyed by device id; a later device with the same id replaces an earlier one.
			assignedDevices.forEach(device -> result.put(device.getDeviceId(), device));
		}
		return result;
	}

	@Override
	public Device getDevice(String deviceId) throws ResourceNotFoundException {
		// Searches the devices one by one. A null id or a null set falls through to the exception.
		if (assignedDevices != null && deviceId != null) {
			for (Device device : assignedDevices) {
				if (deviceId.equals(device.getDeviceId())) {
					return device;
				}
			}
		}
		// Thrown whenever no device matches, so this method never returns null.
		throw new ResourceNotFoundException("The device " + deviceId + " is not configured in the system " + systemName);
	}

	@Override
	public Set<Device> getImageServerDevices() {
		return imageServerDevices;
	}

	/**
	 * @param imageServerDevices the devices whose images go to the image server, may be null
	 */
	public void setImageServerDevices(Set<Device> imageServerDevices) {
		// A null field is replaced by a new set before it is refilled.
		if (this.imageServerDevices == null) {
			this.imageServerDevices = new HashSet<>();
		}
		// The stored collection is kept and refilled, so Hibernate sees the change.
		this.imageServerDevices.clear();
		if (imageServerDevices != null) {
			// Copies the elements, so later changes to the argument do not affect the stored set,
			// and null leaves it empty. Passing the set returned by getImageServerDevices empties
			// it, because clear has already run.
			this.imageServerDevices.addAll(imageServerDevices);
		}
	}

	/**
	 * @return the device groups of the system
	 */
	public Set<DeviceGroup> getDeviceGroupSet() {
		return deviceGroupSet;
	}

	@Override
	public Map<String, IDeviceGroupConfig> getDeviceGroups() {
		Map<String, IDeviceGroupConfig> result = new LinkedHashMap<>();
		if (deviceGroupSet != null) {
			// Keyed by device group id; a repeated id keeps the group met last.
			deviceGroupSet.forEach(group -> result.put(group.getDeviceGroupId(), group));
		}
		return result;
	}

	/**
	 * @return the statistics of the system
	 */
	public Set<SystemStatistic> getAssignedStatistics() {
		return assignedStatistics;
	}

	@Override
	public Map<String, Map<String, IStatisticConfig>> getStatistics() {
		// A null level includes every statistic that has a condition id.
		return statisticsOfLevel(null);
	}

	@Override
	public Map<String, Map<String, IStatisticConfig>> getBarcodeLevelStatistics() {
		// Keeps only statistics whose condition level equals BLC, ignoring case.
		return statisticsOfLevel(EvaluationConditionLevel.BLC.name());
	}

	@Override
	public Map<String, Map<String, IStatisticConfig>> getObjectLevelStatistics() {
		return statisticsOfLevel(EvaluationConditionLevel.OLC.name());
	}

	/**
	 * Groups the statistics by condition id; a null level takes all conditions.
	 */
	private Map<String, Map<String, IStatisticConfig>> statisticsOfLevel(String level) {
		Map<String, Map<String, IStatisticConfig>> result = new LinkedHashMap<>();
		if (assignedStatistics != null) {
			for (SystemStatistic statistic : assignedStatistics) {
				// Statistics without a condition id are skipped for every level. Example: s1
				// (condition 4, OLC) and s2 (condition 4, BLC) give 4 mapped to s1 and s2 for all
				// levels, and 4 mapped to s2 alone for BLC.
				if (statistic.getConditionId() != null
						&& (level == null || level.equalsIgnoreCase(statistic.getConditionLevel()))) {
					// The inner map is keyed by statistic id, so a statistic id repeated under one
					// condition keeps the last statistic met.
					result.computeIfAbsent(statistic.getConditionId(), k -> new LinkedHashMap<>())
							.put(statistic.getStatisticId(), statistic);
				}
			}
		}
		return result;
	}

	@Override
	public IImageServer getImageServer() {
		return imageServer;
	}

	@Override
	public void add(IImageServer server) {
		// Only the stored ImageServer type, or null to detach, reaches the field. Any other
		// IImageServer is logged and leaves the current server in place.
		if (server == null || server instanceof ImageServer) {
			this.imageServer = (ImageServer) server;
		} else {
			LOG.warn("Image server {} of system {} is no stored image server and is not attached", server.getName(),
					systemName);
		}
	}

	/**
	 * Removes the image server of the system.
	 */
	public void removeImageServer() {
		this.imageServer = null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends ISystemGroup> Set<T> getSystemGroups() {
		// The cast is unchecked and T is chosen by the caller. The field's own set is returned, so
		// changes made through it change this system.
		return (Set<T>) systemGroups;
	}

	@Override
	public void initSystemGroups() {
		// Creates the set only when it is null; groups already linked stay.
		if (systemGroups == null) {
			systemGroups = new HashSet<>();
		}
	}

	@Override
	public void add(ISystemGroup systemGroup) {
		// Makes sure the set exists before remove and add use it.
		initSystemGroups();
		if (systemGroup != null) {
			// A group with the same id replaces the linked one.
			remove(systemGroup);
			systemGroups.add(systemGroup);
		}
	}

	@Override
	public void remove(ISystemGroup systemGroup) {
		if (systemGroups != null && systemGroup != null) {
			// Matches by identity or by an equal non-null group id; a group with a null id is
			// removed only when it is the same object.
			systemGroups.removeIf(group -> group == systemGroup || (group.getSystemGroupId() != null
					&& group.getSystemGroupId().equals(systemGroup.getSystemGroupId())));
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SystemConfig other = (SystemConfig) obj;
		// Two unsaved systems are never equal unless they are the same object.
		return getId() != null && getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		// The hash changes when the system is saved and gets its id, so a system added to a hash
		// set before saving may not be found there afterwards.
		return getId() != null ? getId().hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Leaves out devices, statistics, groups and the image server.
		return "SystemConfig [id=" + getId() + ", facility=" + facility + ", systemName=" + systemName + ", systemType="
				+ systemType + "]";
	}
}

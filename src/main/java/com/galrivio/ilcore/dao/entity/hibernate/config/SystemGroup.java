/*
 * Persists a system group: its facility, name, type, duplicate-check flag, timestamps and an
 * ordered map from system id to system name. That map is kept in its own collection table and is
 * loaded eagerly with the group. The linked system configurations, the statistics and the
 * system-type map are transient and live in memory only. add and removeSystem keep the in-memory
 * system set and the persisted map in step. They, the name and type setters and setAssignedSystems
 * raise the transient updated flag, which nothing in this class clears. Equality and hashing go by
 * the database id, so an unsaved group equals only itself.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;
import com.galrivio.il.commons.model.global.GroupSystemInfoDTO;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * System group entity: the group stores the ids and names of its systems; the system
 * configurations are linked to it in memory.
 */
@Entity
@Table(name = "system_group")
public class SystemGroup extends BaseConfigEntity implements ISystemGroupConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * The facility is held as a short in the table; getFacilityId and setFacilityId convert it to
	 * and from text.
	 */
	@Column(name = "facility_id")
	private Short facility;

	@Column(name = "name", length = 128)
	private String systemGroupName;

	@Column(name = "group_type", length = 32)
	private String groupType;

	@Column(name = "duplicate_check")
	private boolean duplicateCheck;

	@Column(name = "date_added")
	private Instant dateAdded;

	@Column(name = "date_modified")
	private Instant dateModified;

	// system id -> system name
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "system_group_system", joinColumns = @JoinColumn(name = "system_group_id"))
	@MapKeyColumn(name = "system_id", length = 16)
	@Column(name = "system_name", length = 128)
	private Map<String, String> assignedSystems = new LinkedHashMap<>();

	/**
	 * Not persisted and left out of JSON; add keeps at most one entry per non-null system id by
	 * removing any entry with the same id, whatever ISystemConfig's own equality says.
	 */
	@JsonIgnore
	@Transient
	private Set<ISystemConfig> systemEntities = new HashSet<>();

	/**
	 * Returned as the live map, so callers fill and change it in place; it is never stored.
	 */
	@Transient
	private Map<String, Map<String, IStatisticConfig>> statistics = new HashMap<>();

	@Transient
	private Map<String, GroupSystemInfoDTO> systemType;

	/**
	 * Starts false on every loaded or new instance because it is transient; once set, it stays
	 * true for the life of the object.
	 */
	@JsonIgnore
	@Transient
	private boolean updated;

	@Override
	public String getSystemGroupId() {
		// Null before the group is saved, otherwise the id as decimal text, e.g. 7 becomes "7".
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
		// Blank or null text clears the facility; "  12 " is trimmed to 12, while text that is no
		// number or lies outside -32768..32767 throws NumberFormatException from Short.valueOf.
		this.facility = facilityId == null || facilityId.trim().isEmpty() ? null : Short.valueOf(facilityId.trim());
	}

	@Override
	public String getSystemGroupName() {
		return systemGroupName;
	}

	/**
	 * @param systemGroupName the name to set
	 */
	public void setSystemGroupName(String systemGroupName) {
		this.systemGroupName = systemGroupName;
		// Marks the group as changed; setDuplicateCheck and the date setters do not.
		this.updated = true;
	}

	@Override
	public String getGroupType() {
		return groupType;
	}

	/**
	 * @param groupType the group type to set
	 */
	public void setGroupType(String groupType) {
		this.groupType = groupType;
		this.updated = true;
	}

	/**
	 * @return whether duplicate checking is on
	 */
	public boolean isDuplicateCheck() {
		return duplicateCheck;
	}

	/**
	 * Reads the same field as isDuplicateCheck.
	 */
	@Override
	public boolean isDuplicateCheckOn() {
		return duplicateCheck;
	}

	/**
	 * @param duplicateCheck whether duplicate checking is on
	 */
	public void setDuplicateCheck(boolean duplicateCheck) {
		this.duplicateCheck = duplicateCheck;
	}

	@Override
	public Instant getDateAdded() {
		return dateAdded;
	}

	/**
	 * @param dateAdded when the group was added
	 */
	public void setDateAdded(Instant dateAdded) {
		this.dateAdded = dateAdded;
	}

	/**
	 * @return when the group was last changed
	 */
	public Instant getDateModified() {
		return dateModified;
	}

	/**
	 * @param dateModified when the group was last changed
	 */
	public void setDateModified(Instant dateModified) {
		this.dateModified = dateModified;
	}

	/**
	 * @return system id -> system name of the systems of the group
	 */
	public Map<String, String> getAssignedSystems() {
		// Returns the live map, so changes made through it do not raise the updated flag.
		return assignedSystems;
	}

	/**
	 * @param assignedSystems system id -> system name
	 */
	public void setAssignedSystems(Map<String, String> assignedSystems) {
		// Copies the map so the caller's map is not shared; null gives an empty map, and the copy
		// keeps the caller's iteration order.
		this.assignedSystems = assignedSystems != null ? new LinkedHashMap<>(assignedSystems) : new LinkedHashMap<>();
		this.updated = true;
	}

	@Override
	public Set<String> getSystems() {
		// A copy in insertion order, so changing the returned set leaves the group untouched.
		return new LinkedHashSet<>(assignedSystems.keySet());
	}

	@Override
	public Set<ISystemConfig> getSystemEntities() {
		return systemEntities;
	}

	@Override
	public void clearSystemEntities() {
		// Clears only the in-memory configurations; the persisted id-to-name map keeps every
		// system.
		systemEntities.clear();
	}

	@Override
	public void add(ISystemConfig systemConfig) {
		if (systemConfig == null) {
			return;
		}
		// Removes any earlier configuration with the same id before adding, so re-adding a system
		// replaces it; a configuration with a null id is added without replacing anything and
		// never reaches the persisted map.
		systemEntities.removeIf(system -> system.getSystemId() != null
				&& system.getSystemId().equals(systemConfig.getSystemId()));
		systemEntities.add(systemConfig);
		if (systemConfig.getSystemId() != null) {
			String previous = assignedSystems.put(systemConfig.getSystemId(), systemConfig.getSystemName());
			// The flag is raised only for a new id or a changed name; e.g. with "3" -> "Line A"
			// already present, adding "3" named "Line A" leaves it unchanged, while "Line B"
			// raises it.
			if (previous == null || !previous.equals(systemConfig.getSystemName())) {
				updated = true;
			}
		}
	}

	@Override
	public boolean removeSystem(String systemId) {
		// A null or unknown id changes nothing, leaves the flag as it is and returns false.
		if (systemId == null || !assignedSystems.containsKey(systemId)) {
			return false;
		}
		assignedSystems.remove(systemId);
		// Also drops the in-memory configurations with that id, keeping both views in step.
		systemEntities.removeIf(system -> systemId.equals(system.getSystemId()));
		updated = true;
		return true;
	}

	@Override
	public Map<String, Map<String, IStatisticConfig>> getStatistics() {
		return statistics;
	}

	/**
	 * @return system name -> id and type of the systems of the group
	 */
	public Map<String, GroupSystemInfoDTO> getSystemType() {
		return systemType;
	}

	@Override
	public void setSystemType(Map<String, GroupSystemInfoDTO> systemType) {
		this.systemType = systemType;
	}

	@Override
	public boolean isUpdated() {
		return updated;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SystemGroup other = (SystemGroup) obj;
		// A group without an id is never equal to another instance, even one with the same fields.
		return getId() != null && getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		// Before saving, the identity hash is used, so the hash changes once the id is assigned.
		return getId() != null ? getId().hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Lists only the system ids, not their names or configurations.
		return "SystemGroup [id=" + getId() + ", systemGroupName=" + systemGroupName + ", groupType=" + groupType
				+ ", systems=" + assignedSystems.keySet() + "]";
	}
}

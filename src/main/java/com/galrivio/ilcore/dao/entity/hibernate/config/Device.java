package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.il.commons.dao.entity.config.IDeviceConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;
import com.galrivio.ilcore.util.SnapshotUtil;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.springframework.util.ObjectUtils;

/**
 * Device entity.
 */
@Entity
@Table(name = "system_device", uniqueConstraints = @UniqueConstraint(columnNames = { "system_id", "number" }))
public class Device extends BaseConfigEntity implements IDeviceConfig, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3181042491893836507L;
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "device_type_id", foreignKey = @ForeignKey(name = "device_type_id_fk"))
	private DeviceType type;
	@Column(name = "name")
	private String deviceName;
	// Unique together with system_id, and limited to the Byte range -128..127.
	@Column(name = "number")
	private Byte deviceNumber;
	@Column(name = "noread_threshold")
	private Integer noReadThreshold;
	@Column(name = "ftpPassword")
	private String ftpPassword;
	@Column(name = "ftpUserId")
	private String ftpUserId;
	@Column(name = "ipAddress")
	private String ipAddress;
	@Column(name="protocol", length = 32)
	private String protocol;
	@Column(name="port")
	private Integer port;
	
	@Column(name="endpoint_url", length = 255)
	private String endpointUrl;
	
	@Column(name="data_format", length = 64)
	private String dataFormat;
	
	@Column(name="codec", length = 64)
	private String codec;
	@Column(name = "date_added")
	private Instant dateAdded;
	@Column(name = "last_modified")
	private Instant lastModified;
	// orphanRemoval deletes a link from the table once it leaves this set and the device is saved.
	@JsonIgnore
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "device_id")
	private Set<DeviceStatistic> deviceStatistics;
	
	/** The systemId instance variable **/
	@Column(name = "system_id", insertable = false, updatable = false)
	private Integer systemId;
	
	/** The assignedStatistics map instance variable **/
	@Transient
	private final Map<String, Map<String, Float>> assignedStatistics = new HashMap<>();
	
	/** The statisticMap instance variable **/
	@JsonIgnore
	@Transient
	private final Map<Short, DeviceStatistic> statisticMap = new HashMap<>();

	/** The lock for synchronized operations instance variable. **/
	@JsonIgnore
	@Transient
	private final Object lock = new Object();
	
	// Serializes a deep copy taken under the lock, so concurrent add or clearStatistics calls
	// cannot change the map while it is written out. The lazy fill runs first, as for any read.
	@JsonGetter("assignedStatistics")
	public Map<String, Map<String, Float>> getAssignedStatisticsForJsonSerialization() {
		Map<String, Map<String, Float>> map;
		synchronized (lock) {
			map = SnapshotUtil.deepCopy(getAssignedStatistics());
		}
		return map;
	}
	
	/**
	 * @return the type
	 */
	public DeviceType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(DeviceType type) {
		this.type = type;
	}

	/**
	 * @return the deviceName
	 */
	@Override
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @return the deviceNumber
	 */
	@Override
	public String getDeviceNumber() {
		// String.valueOf turns a null number into the text "null", so this never returns null.
		return String.valueOf(deviceNumber);
	}

	/**
	 * @param deviceNumber the deviceNumber to set
	 */
	public void setDeviceNumber(Byte deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	/**
	 * @return the noReadThreshold
	 */
	@Override
	public Integer getNoReadThreshold() {
		return noReadThreshold;
	}

	/**
	 * @param noReadThreshold the noReadThreshold to set
	 */
	public void setNoReadThreshold(Integer noReadThreshold) {
		this.noReadThreshold = noReadThreshold;
	}

	/**
	 * @param ftpPassword the ftpPassword to set
	 */
	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}

	/**
	 * @param ftpUserId the ftpUserId to set
	 */
	public void setFtpUserId(String ftpUserId) {
		this.ftpUserId = ftpUserId;
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return the dateAdded
	 */
	@Override
	public Instant getDateAdded() {
		return dateAdded;
	}

	/**
	 * @param dateAdded the dateAdded to set
	 */
	public void setDateAdded(Instant dateAdded) {
		this.dateAdded = dateAdded;
	}

	/**
	 * @return the lastModified
	 */
	@Override
	public Instant getLastModified() {
		return lastModified;
	}

	/**
	 * @param lastModified the lastModified to set
	 */
	public void setLastModified(Instant lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the deviceStatistics
	 */
	public Set<DeviceStatistic> getDeviceStatistics() {
		return deviceStatistics;
	}

	/**
	 * @param deviceStatistics the deviceStatistics to set
	 */
	public void setDeviceStatistics(Set<DeviceStatistic> deviceStatistics) {
		// The derived maps are emptied before the new set is assigned and then rebuilt from it. A
		// null or empty set leaves them empty. The links of a set passed back in are kept.
		Set<DeviceStatistic> kept = deviceStatistics != null && deviceStatistics == this.deviceStatistics
				? new HashSet<>(deviceStatistics) : null;
		clearStatistics();
		this.deviceStatistics = deviceStatistics;
		if (kept != null) {
			deviceStatistics.addAll(kept);
		}
		populateStatistics();
	}

	/**
	 * @return the deviceId.
	 */
	@Override
	public String getDeviceId() {
		// Null until the entity has an id.
		return getId() != null ? String.valueOf(getId()) : null;
	}

	/**
	 * Return the deviceType.
	 */
	@Override
	public String getDeviceType() {
		return type != null ? type.getName() : null;
	}
	
	/**
	 * Return the deviceTemplateName.
	 */
	@Override
	public String getDeviceTemplateName() {
		return type != null ? type.getTemplateName() : null;
	}
	
	/**
	 * Return the deviceTypeId.
	 */
	@Override
	public Integer getDeviceTypeId() {
		return type != null ? type.getId() : null;
	}

	/**
	 * Return the ftpPassword.
	 */
	@Override
	public String getFtpPassword() {
		return this.ftpPassword;
	}

	/**
	 * Return the ftpUserId.
	 */
	@Override
	public String getFtpUserId() {
		return this.ftpUserId;
	}

	/**
	 * Return the ipAddress.
	 */
	@Override
	public String getIpAddress() {
		return this.ipAddress;
	}

    public void add(ISystemStatisticConfig statistic, Float expectedThreshold) {
        synchronized (lock) {
	       
			// The argument must be a SystemStatistic; any other implementation throws
			// ClassCastException here.
			final SystemStatistic statEntity = (SystemStatistic)statistic;		
			final DeviceStatistic entity = new DeviceStatistic();
	
			entity.setDevice(this);
			entity.setStatistic(statEntity);
			entity.setExpectedThreshold(expectedThreshold);
			if (deviceStatistics == null) {
				deviceStatistics = new HashSet<DeviceStatistic>();			
			}
			// A device loaded with links fills its lookup maps from them first, so they keep the
			// existing links.
			if (ObjectUtils.isEmpty(statisticMap)) {
				populateStatistics();
			}
			
			// The lookup maps change only when the set accepts the new link. A link the set
			// already holds, by DeviceStatistic's equality, leaves them as they were.
			if (deviceStatistics.add(entity)) {
				// A statistic without an id cannot be keyed, so it is linked but not findable
				// through getDeviceStatistic.
				if (statEntity.getId() != null) {
					statisticMap.put(statEntity.getId(), entity);
				}
				
				addStatisticToAssignedStatistics(entity);
			}
        }
	}
	
	public void remove(ISystemStatisticConfig stat) {
		synchronized (lock) {
			final SystemStatistic entity = (SystemStatistic)stat;
			// Links are found by statistic id, so a statistic without one is ignored.
			if (entity.getId() == null) {
				return;
			}
			
			// The lookup maps are filled first, so a link of a device loaded with links is found.
			// The link leaves the set and both lookup maps.
			if (ObjectUtils.isEmpty(statisticMap)) {
				populateStatistics();
			}
			if (!ObjectUtils.isEmpty(statisticMap)) {
				DeviceStatistic statistic = statisticMap.remove(entity.getId());
				
				if (!ObjectUtils.isEmpty(deviceStatistics)) {					
					deviceStatistics.remove(statistic);
					assignedStatistics.clear();
					populateAssignedStatistics();
				}
			}
		}
	}
	
	@Override
	public void clearStatistics() {
		synchronized (lock) {
			if (!ObjectUtils.isEmpty(deviceStatistics)) {
				deviceStatistics.clear();
			}
			
            if (!ObjectUtils.isEmpty(statisticMap)) {
                statisticMap.clear();
            }
            
            if (!ObjectUtils.isEmpty(assignedStatistics)) {
                assignedStatistics.clear();
            }
		}
	}
	
	/**
	 * Returns the assigned statistics for the given device.
	 */
	@Override
	public Map<String, Map<String, Float>> getAssignedStatistics() {
		// Built lazily on the first read when the set holds links but the map is still empty. The
		// live map is returned, not the copy made for JSON.
		if (!ObjectUtils.isEmpty(deviceStatistics) && ObjectUtils.isEmpty(assignedStatistics)) {
			populateStatistics();
		}
		
		return assignedStatistics;
	}
	
	/**
	 * Populates all statistics.
	 */
	private void populateStatistics() {
		// Returns before taking the lock, so a device with no links never builds the maps.
		if (ObjectUtils.isEmpty(deviceStatistics)) {
			return;
		}
		
		synchronized (lock) {
			populateAssignedStatistics();
			populateStatisticMap();
		}
	}
	
    /**
     * @return object indicating how this statistic relates to this device.
     */
    public DeviceStatistic getDeviceStatistic(Short statisticId) {
    	// The same lazy fill as getAssignedStatistics. An unknown id, or no indexed links at all,
    	// returns null.
    	if (!ObjectUtils.isEmpty(deviceStatistics) && ObjectUtils.isEmpty(statisticMap)) {
    		populateStatistics();
     	}
    	
    	return statisticMap.isEmpty() ? null : statisticMap.get(statisticId);
	}

	/**
	 * Populates the assignedStatistics map instance variable.
	 */
	private void populateAssignedStatistics() {
		deviceStatistics.forEach(this::addStatisticToAssignedStatistics);
	}
	
	private void addStatisticToAssignedStatistics(DeviceStatistic deviceStat) {
		// Builds condition id -> (statistic id -> expected threshold), with both ids as strings.
		// For example, condition 3, statistic 7 and threshold 0.5 give {"3": {"7": 0.5}}. A
		// statistic without an id or without an evaluation condition adds nothing, though it stays
		// in deviceStatistics.
		Short conditionId = null, statisticId = null;
		
		if (deviceStat.getStatistic() != null && deviceStat.getStatistic().getId() != null) {
			if (deviceStat.getStatistic().getEvalCondition() != null && 
					deviceStat.getStatistic().getEvalCondition().getId() != null) {
				conditionId = deviceStat.getStatistic().getEvalCondition().getId();
			}
			
			statisticId = deviceStat.getStatistic().getId();				
		}
		
		// Each condition's inner map is created once. Later statistics of the same condition go
		// into it, and a repeated statistic id overwrites the threshold.
		if (conditionId != null && !assignedStatistics.containsKey(conditionId.toString())) {
			assignedStatistics.put(conditionId.toString(), new HashMap<>());
		}
		
		if (conditionId != null && statisticId != null) {
			assignedStatistics.get(conditionId.toString())
							  .put(statisticId.toString(), deviceStat.getExpectedThreshold());
		}
	}

	/**
	 * Populates the statisticMap instance variable.
	 */
	private void populateStatisticMap() {
		deviceStatistics.forEach(deviceStat -> {
			if (deviceStat != null && deviceStat.getStatistic() != null) {				
				// The key is the statistic id, which may be null. A later link with the same id
				// replaces an earlier one.
				statisticMap.put(deviceStat.getStatistic().getId(), deviceStat);
			}			
		});
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the id when there is one, otherwise the number text.
		if (getId() != null) {
			result = prime * result + getId().hashCode();
		} else if (getDeviceNumber() != null) {
			result = prime * result + getDeviceNumber().hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		// When both ids are missing, devices compare by number text. An unsaved device never equals
		// a saved one, as their hash codes differ.
		if (getId() != null && other.getId() != null) {
			return getId().equals(other.getId());
		} else if (getId() == null && other.getId() == null && !ObjectUtils.isEmpty(getDeviceNumber())) {
			return getDeviceNumber().equals(other.getDeviceNumber());
		}
		
		return false;
	}

	@Override
	public String toString() {
		return "Device [type=" + type + ", deviceName=" + deviceName + ", deviceNumber=" + deviceNumber
				+ ", noReadThreshold=" + noReadThreshold + ", ftpPassword=" + (ftpPassword != null ? "****" : null) + ", ftpUserId=" + ftpUserId
				+ ", ipAddress=" + ipAddress + ", dateAdded=" + dateAdded + ", lastModified=" + lastModified
				+ ", deviceStatistics=" + deviceStatistics + ", assignedStatistics=" + assignedStatistics
				+ ", deviceStatisticMap=" + statisticMap + ", getId()=" + getId() + "]";
	}
}

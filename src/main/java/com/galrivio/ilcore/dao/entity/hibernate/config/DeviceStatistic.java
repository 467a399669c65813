/*
 * Maps one row of device_statistic, joining a device to a system statistic and holding the
 * threshold expected from that device. The device reference is read from the column but never
 * written from here, since its join column is neither insertable nor updatable. Equality and
 * hashing use the linked statistic's id, so the links of one device can sit in a hash set keyed by
 * statistic.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Links a statistic of the system to one of its devices, with the threshold expected from that
 * device.
 */
@Entity
@Table(name = "device_statistic")
public class DeviceStatistic implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	// The device's statistic set owns the device_id column.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "device_id", insertable = false, updatable = false)
	private Device device;

	/**
	 * Loaded eagerly, so getStatistic, equals, hashCode and toString can read the statistic's id
	 * at once.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "statistic_id")
	private SystemStatistic statistic;

	@Column(name = "expected_threshold")
	private Float expectedThreshold;

	/**
	 * @param device the device to set
	 */
	public void setDevice(Device device) {
		// Only the in-memory reference changes; saving this entity does not write device_id,
		// because the join column is marked insertable=false and updatable=false.
		this.device = device;
	}

	/**
	 * @return the statistic
	 */
	public SystemStatistic getStatistic() {
		return statistic;
	}

	/**
	 * @param statistic the statistic to set
	 */
	public void setStatistic(SystemStatistic statistic) {
		this.statistic = statistic;
	}

	/**
	 * @return the threshold expected from the device
	 */
	public Float getExpectedThreshold() {
		return expectedThreshold;
	}

	/**
	 * @param expectedThreshold the threshold to set
	 */
	public void setExpectedThreshold(Float expectedThreshold) {
		this.expectedThreshold = expectedThreshold;
	}

	/**
	 * Within a device a statistic is linked once, so links compare by their statistic.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DeviceStatistic other = (DeviceStatistic) obj;
		// A link with no statistic, or with an unsaved statistic, equals only itself through the
		// identity check above. This matches hashCode's identity fallback; if only the other
		// side's id is null, equals also returns false.
		if (statistic == null || statistic.getId() == null || other.statistic == null) {
			return false;
		}
		return statistic.getId().equals(other.statistic.getId());
	}

	@Override
	public int hashCode() {
		// Uses the same key as equals, so statistic id 7 hashes as Integer 7. Without a saved
		// statistic the identity hash keeps unequal objects apart. Setting the statistic after the
		// link is in a hash set changes its hash.
		return statistic != null && statistic.getId() != null ? statistic.getId().hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Prints only the statistic's id, never the lazily loaded device.
		return "DeviceStatistic [id=" + id + ", statistic=" + (statistic != null ? statistic.getId() : null)
				+ ", expectedThreshold=" + expectedThreshold + "]";
	}
}

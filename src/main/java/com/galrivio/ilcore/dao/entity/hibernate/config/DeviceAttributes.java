/*
 * Maps a device_attributes row that holds a short id and a code, and bases equality on the code
 * alone.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An attribute a device type can have, e.g. reads_barcode or captures_images.
 */
@Entity
@Table(name = "device_attributes")
public class DeviceAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private Short id;

	@Column(name = "code", length = 64)
	private String code;

	/**
	 * @return the attribute code
	 */
	public String getCode() {
		return code;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two attributes with the same code are equal even when their ids differ, so a set keeps
		// only one of them; hashCode uses the same field to stay consistent.
		return Objects.equals(code, ((DeviceAttributes) obj).code);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code);
	}

	@Override
	public String toString() {
		return "DeviceAttributes [id=" + id + ", code=" + code + "]";
	}
}

/*
 * Maps a control_box row onto IControlBoxConfig, with the id taken from BaseConfigEntity; no
 * setters exist, and since the mappings sit on the fields, Hibernate fills those fields directly.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Control box entity.
 */
@Entity
@Table(name = "control_box")
public class ControlBoxConfig extends BaseConfigEntity implements IControlBoxConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * The column lengths limit the stored text to 128 characters for the name and 255 for the
	 * barcode.
	 */
	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "barcode", length = 255)
	private String barcode;

	@Column(name = "date_added")
	private Instant dateAdded;

	@Column(name = "last_scan_time")
	private Instant lastScanTime;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getBarcode() {
		return barcode;
	}

	@Override
	public Instant getDateAdded() {
		return dateAdded;
	}

	@Override
	public Instant getLastScanTime() {
		return lastScanTime;
	}

	@Override
	public String toString() {
		// Leaves out dateAdded and lastScanTime.
		return "ControlBoxConfig [id=" + getId() + ", name=" + name + ", barcode=" + barcode + "]";
	}
}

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

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @param barcode the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	@Override
	public Instant getDateAdded() {
		return dateAdded;
	}

	/**
	 * @param dateAdded when the box was added
	 */
	public void setDateAdded(Instant dateAdded) {
		this.dateAdded = dateAdded;
	}

	@Override
	public Instant getLastScanTime() {
		return lastScanTime;
	}

	/**
	 * @param lastScanTime when the barcode was last read
	 */
	public void setLastScanTime(Instant lastScanTime) {
		this.lastScanTime = lastScanTime;
	}

	@Override
	public String toString() {
		return "ControlBoxConfig [id=" + getId() + ", name=" + name + ", barcode=" + barcode + "]";
	}
}

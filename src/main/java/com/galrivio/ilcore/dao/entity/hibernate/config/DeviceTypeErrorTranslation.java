/*
 * Maps a row of device_type_error_translation: one text for an error code of a device type in a
 * locale. The device type is kept as a plain string column, not as a relation, so reading a
 * translation joins nothing. The database generates the id on insert, so objects built with either
 * constructor have a null id until they are saved.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The text shown for an error code of a device type in one locale.
 */
@Entity
@Table(name = "device_type_error_translation")
public class DeviceTypeErrorTranslation implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "error_code", length = 64)
	private String errorCode;

	/**
	 * Stored as text of up to 16 characters rather than as a reference to a device type entity, so
	 * nothing here checks that the type exists.
	 */
	@Column(name = "device_type_id", length = 16)
	private String deviceTypeId;

	/**
	 * Holds up to 1024 characters in the column.
	 */
	@Column(name = "translation", length = 1024)
	private String translation;

	/**
	 * Free text such as en_US; nothing here checks its format.
	 */
	@Column(name = "locale", length = 16)
	private String locale;

	/**
	 * Empty translation, filled through the setters.
	 */
	public DeviceTypeErrorTranslation() {
		// for JPA
	}

	/**
	 * @param errorCode the error code
	 * @param deviceTypeId the device type id as text
	 * @param translation the text
	 * @param locale the locale, e.g. en_US
	 */
	public DeviceTypeErrorTranslation(String errorCode, String deviceTypeId, String translation, String locale) {
		// The id stays null here; the database identity column fills it when the entity is
		// persisted.
		this.errorCode = errorCode;
		this.deviceTypeId = deviceTypeId;
		this.translation = translation;
		this.locale = locale;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the error code
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode the error code to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the device type id as text
	 */
	public String getDeviceTypeId() {
		return deviceTypeId;
	}

	/**
	 * @param deviceTypeId the device type id to set
	 */
	public void setDeviceTypeId(String deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	/**
	 * @return the text
	 */
	public String getTranslation() {
		return translation;
	}

	/**
	 * @param translation the text to set
	 */
	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * @param locale the locale to set
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public String toString() {
		// Leaves out the translation text, which may run to 1024 characters.
		return "DeviceTypeErrorTranslation [id=" + id + ", errorCode=" + errorCode + ", deviceTypeId=" + deviceTypeId
				+ ", locale=" + locale + "]";
	}
}

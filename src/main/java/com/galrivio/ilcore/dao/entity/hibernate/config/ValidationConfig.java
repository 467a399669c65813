/*
 * Maps a validation rule of a setting, a short code and its value, read from setting_validation.
 * With no setters, the values come only from the database.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.IValidationConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A validation rule of a software setting.
 */
@Entity
@Table(name = "setting_validation")
public class ValidationConfig extends BaseConfigEntity implements IValidationConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * At most 16 characters.
	 */
	@Column(name = "code", length = 16)
	private String code;

	/**
	 * At most 255 characters.
	 */
	@Column(name = "value", length = 255)
	private String value;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ValidationConfig [code=" + code + ", value=" + value + "]";
	}
}

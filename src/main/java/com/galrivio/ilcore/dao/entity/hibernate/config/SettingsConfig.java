/*
 * Maps a facility_setting row: a setting code in a category, its text value and data type, its
 * accepted values, whether it may be updated, and its validation rules. Two fields are stored in a
 * different form from the one callers see. The accepted values are one comma-joined string, and
 * the update flag is a boolean that getAction and setAction wrap in a map under the key update.
 * Validations are owned, loaded eagerly, and saved or deleted together with the setting.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.il.commons.dao.entity.config.ISettingConfig;
import com.galrivio.il.commons.dao.entity.config.IValidationConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A software setting of a facility, in a category such as userSettings or databaseSettings.
 */
@Entity
@Table(name = "facility_setting")
public class SettingsConfig extends BaseConfigEntity implements ISettingConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * The only key that getAction writes and setAction reads.
	 */
	private static final String UPDATE_ACTION = "update";

	@Column(name = "category_code", length = 64)
	private String categoryCode;

	@Column(name = "code", length = 64)
	private String code;

	@Column(name = "value", length = 1024)
	private String value;

	@Column(name = "data_type", length = 16)
	private String dataType;

	// The accepted values, separated by commas; empty when any value is accepted.
	@Column(name = "accepted_values", length = 1024)
	private String acceptedValueList;

	@Column(name = "update_allowed")
	private boolean updateAllowed;

	/**
	 * The ValidationConfig rows carry setting_id. Cascade ALL with orphan removal deletes any
	 * validation removed from this set.
	 */
	@JsonIgnore
	@OneToMany(targetEntity = ValidationConfig.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL,
			orphanRemoval = true)
	@JoinColumn(name = "setting_id")
	private Set<IValidationConfig> validations = new HashSet<>();

	/**
	 * @return the code of the category the setting belongs to
	 */
	public String getCategoryCode() {
		return categoryCode;
	}

	/**
	 * @param categoryCode the category code to set
	 */
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	@Override
	public String getCode() {
		return code;
	}

	/**
	 * @param code the setting code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType the data type to set: Integer, Float or String
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public List<String> getAcceptedValues() {
		// Null, empty or blank text gives a new empty list.
		if (acceptedValueList == null || acceptedValueList.trim().isEmpty()) {
			return new ArrayList<>();
		}
		// Each entry is trimmed, so "A, B ,C" gives [A, B, C]. split drops trailing empty strings,
		// so "A,B," gives [A, B], while the empty middle entry of "A,,B" stays as an empty string.
		return Arrays.stream(acceptedValueList.split(",")).map(String::trim).collect(Collectors.toList());
	}

	/**
	 * @param acceptedValues the values allowed, empty or null for any value
	 */
	public void setAcceptedValues(List<String> acceptedValues) {
		// Joins without spaces. An empty list stores an empty string, which getAcceptedValues
		// reads back as an empty list. A value that itself contains a comma comes back as two
		// values.
		this.acceptedValueList = acceptedValues == null ? null : String.join(",", acceptedValues);
	}

	@Override
	public Map<String, Object> getAction() {
		Map<String, Object> action = new HashMap<>();
		// Builds a new map on each call, so changing it does not change the setting.
		action.put(UPDATE_ACTION, updateAllowed);
		return action;
	}

	/**
	 * @param action the allowed actions; only "update" is kept
	 */
	public void setAction(Map<String, Object> action) {
		// Only a Boolean TRUE under the key update enables updates. The string "true", a missing
		// key or a null map all give false.
		this.updateAllowed = action != null && Boolean.TRUE.equals(action.get(UPDATE_ACTION));
	}

	@Override
	public Set<IValidationConfig> getValidations() {
		return validations;
	}

	@Override
	public String toString() {
		// Validations and accepted values are not printed.
		return "SettingsConfig [categoryCode=" + categoryCode + ", code=" + code + ", value=" + value + ", dataType="
				+ dataType + "]";
	}
}

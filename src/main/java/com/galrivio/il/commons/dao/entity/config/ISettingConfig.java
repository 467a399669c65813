package com.galrivio.il.commons.dao.entity.config;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A software setting of a facility.
 */
public interface ISettingConfig {

	/** @return the setting code, unique within its category */
	String getCode();

	/** @return the current value as text */
	String getValue();

	/**
	 * @param value the new value as text
	 */
	void setValue(String value);

	/** @return the data type of the value: Integer, Float or String */
	String getDataType();

	/** @return the values allowed, empty when any value is allowed */
	List<String> getAcceptedValues();

	/** @return the allowed actions, e.g. "update" -> true */
	Map<String, Object> getAction();

	/** @return the validation rules of the value */
	Set<IValidationConfig> getValidations();
}

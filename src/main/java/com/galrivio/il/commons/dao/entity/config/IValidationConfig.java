package com.galrivio.il.commons.dao.entity.config;

/**
 * A validation rule of a setting: a code (min, max, regex) and its value.
 */
public interface IValidationConfig {

	/** @return the rule code: min, max or regex */
	String getCode();

	/** @return the limit or pattern */
	String getValue();
}

/*
 * Turns text ids into short ids for the DAOs, treating anything that is not a short as missing
 * instead of failing.
 */
package com.galrivio.ilcore.dao.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conversions of the text ids the services use into the number ids the tables use.
 */
final class BaseDaoUtil {

	private BaseDaoUtil() {
	}

	/**
	 * @param id an id as text
	 * @return the id, or null when the text is no number in the short range
	 */
	static Short toShort(String id) {
		if (id == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; "abc" and "40000" give null.
			return Short.valueOf(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param ids ids as text
	 * @return the ids that are numbers in the short range
	 */
	static List<Short> toShorts(Collection<String> ids) {
		List<Short> result = new ArrayList<>();
		if (ids != null) {
			for (String id : ids) {
				Short value = toShort(id);
				// Invalid ids are skipped silently, so the result can be shorter than the input;
				// the order of the valid ids is kept.
				if (value != null) {
					result.add(value);
				}
			}
		}
		return result;
	}
}

package com.galrivio.il.commons.dao.entity;

/**
 * A system: a configured reading installation of a facility.
 */
public interface ISystem {

	/**
	 * @return the system id as text
	 */
	String getSystemId();
}

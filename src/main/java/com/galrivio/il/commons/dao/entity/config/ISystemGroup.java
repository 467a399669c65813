package com.galrivio.il.commons.dao.entity.config;

import com.galrivio.il.commons.model.global.GroupSystemInfoDTO;

import java.util.Map;
import java.util.Set;

/**
 * A group of systems, e.g. a redundant pair.
 */
public interface ISystemGroup {

	/** @return the group id as text */
	String getSystemGroupId();

	/** @return the group name */
	String getSystemGroupName();

	/** @return the group type: CONVENTIONAL, active-active or active-passive */
	String getGroupType();

	/** @return the ids of the systems of the group */
	Set<String> getSystems();

	/** @return whether duplicate checking is on for the group */
	boolean isDuplicateCheckOn();

	/**
	 * @param systemType system name -> id and type of the systems of the group
	 */
	void setSystemType(Map<String, GroupSystemInfoDTO> systemType);
}

package com.galrivio.ilcore.dao.entity.config;

import com.galrivio.il.commons.dao.entity.config.IStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

/**
 * A system group as stored, with the system configurations linked to it.
 */
public interface ISystemGroupConfig extends ISystemGroup {

	/** @return the facility id as text */
	String getFacilityId();

	/** @return when the group was added */
	Instant getDateAdded();

	/** @return condition id -> (statistic id -> statistic) common to all systems of the group */
	Map<String, Map<String, IStatisticConfig>> getStatistics();

	/** @return the system configurations linked to the group */
	Set<ISystemConfig> getSystemEntities();

	/**
	 * Unlinks every system configuration; the stored system ids stay.
	 */
	void clearSystemEntities();

	/**
	 * Adds a system to the group and links its configuration.
	 *
	 * @param systemConfig the system
	 */
	void add(ISystemConfig systemConfig);

	/**
	 * Removes a system from the group.
	 *
	 * @param systemId the system id
	 * @return false when the group does not contain the system
	 */
	boolean removeSystem(String systemId);

	/** @return whether the group changed since it was loaded */
	boolean isUpdated();
}

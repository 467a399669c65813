/*
 * Reads, stores and deletes system configurations, turning the facility and system ids into
 * shorts. Invalid ids raise ParameterValidationException. A system is chosen by its id and then
 * checked against the facility. storeSystem decides between a first save and an update by whether
 * the id is set; the update and both list methods pass each system through it.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.hibernate.BaseRepository;
import com.galrivio.ilcore.dao.ISystemConfigurationDao;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate access to the system configurations.
 */
@Repository
@Transactional
public class SystemConfigurationDao extends BaseRepository<SystemConfig> implements ISystemConfigurationDao {

	private static final Logger LOG = LoggerFactory.getLogger(SystemConfigurationDao.class);

	@Override
	public List<ISystemConfig> getAllSystems() {
		List<SystemConfig> systems = getCurrentSession()
				.createQuery("SELECT DISTINCT s FROM SystemConfig s ORDER BY s.id", SystemConfig.class).getResultList();
		return new ArrayList<>(systems);
	}

	@Override
	public ISystemConfig getSystemById(String facilityId, String systemId) throws ParameterValidationException {
		// Both ids are checked before any lookup; e.g. a system id "x" throws with the message
		// "System Id 'x' is not valid.".
		Short facility = toId(facilityId, "Facility");
		Short id = toId(systemId, "System");
		SystemConfig system = getCurrentSession().get(SystemConfig.class, id);
		// Compares the text of the parsed facility, so "01" becomes "1" and matches a system of
		// facility "1"; a system with no facility is returned for any facility.
		if (system != null && system.getFacilityId() != null && !facility.toString().equals(system.getFacilityId())) {
			LOG.debug("System {} belongs to facility {}, not to {}", systemId, system.getFacilityId(), facilityId);
			return null;
		}
		return system;
	}

	@Override
	public void createSystem(ISystemConfig systemConfig) {
		// saveOrUpdate gives the caller's object its new id.
		store((SystemConfig) systemConfig);
	}

	@Override
	public void storeSystem(ISystemConfig systemConfig) {
		SystemConfig system = (SystemConfig) systemConfig;
		// No id means a new system; one that already has an id is copied in through update.
		if (system.getId() == null) {
			store(system);
		} else {
			// The cached object stays detached; its changes are copied into the session.
			update(system);
		}
	}

	@Override
	public void update(ISystemConfig systemConfig) {
		// Uses the same choice between new and existing as storeSystem.
		storeSystem(systemConfig);
	}

	@Override
	public void storeSystemList(Set<ISystemConfig> systemConfigs) {
		// Each system is stored or updated on its own by storeSystem, in the set's iteration
		// order.
		systemConfigs.forEach(this::storeSystem);
	}

	@Override
	public void storeOrUpdateSystemList(Set<ISystemConfig> systemConfigs) {
		// Same handling as storeSystemList.
		systemConfigs.forEach(this::storeSystem);
	}

	@Override
	public void deleteSystem(String facilityId, String systemId) throws ParameterValidationException {
		// The facility check applies, so a system of another facility or an unknown system is left
		// in place; invalid ids throw before anything is deleted.
		SystemConfig system = (SystemConfig) getSystemById(facilityId, systemId);
		if (system != null) {
			getCurrentSession().delete(system);
		}
	}

	private static Short toId(String id, String what) throws ParameterValidationException {
		Short value = BaseDaoUtil.toShort(id);
		if (value == null) {
			// The message names the kind of id and the text as given, including null.
			throw new ParameterValidationException(what + " Id '" + id + "' is not valid.");
		}
		return value;
	}
}

/*
 * A Spring-transactional facade that passes each system group operation straight to
 * ISystemGroupDAO and adds no logic of its own. Reads and deletes are scoped by facility id, so
 * the same group id under another facility is a different lookup.
 */
package com.galrivio.ilcore.dao.service.hibernate;

import com.galrivio.ilcore.dao.ISystemGroupDAO;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.dao.service.ISystemGroupsCommonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SystemGroupsCommonService implements ISystemGroupsCommonService {
	/**
	 * Injected only through setSystemGroupDao; every method assumes it has been set.
	 */
	ISystemGroupDAO systemGroupDao;

	@Override
	public List<ISystemGroupConfig> getAll(final String facilityId){
		return systemGroupDao.getAllSystemGroups(facilityId);
	}
	
	@Override
	public ISystemGroupConfig save(final ISystemGroupConfig systemGroup) {
		return systemGroupDao.store(systemGroup);
	}
	
	@Override
	public void saveAll(final List<ISystemGroupConfig> systemGroup) {
		systemGroupDao.addAll(systemGroup);
	}
	
	@Override
	public ISystemGroupConfig update(final ISystemGroupConfig systemGroup) {
		return systemGroupDao.update(systemGroup);
	}

	@Override
	public void delete(final String facilityId, final String systemGroupId) {
		systemGroupDao.delete(facilityId, systemGroupId);
	}

	@Override
	public ISystemGroupConfig getById(final String facilityId, final String systemGroupId) {
		return systemGroupDao.getById(facilityId, systemGroupId);
	}

	@Autowired
	public void setSystemGroupDao(ISystemGroupDAO systemGroupDao){
		this.systemGroupDao = systemGroupDao;
	}
}

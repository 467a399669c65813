/*
 * Lists, reads and stores facilities; text ids are turned into shorts first. An invalid id means
 * no facility rather than an error.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.il.commons.dao.hibernate.BaseRepository;
import com.galrivio.ilcore.dao.IFacilityConfigDAO;
import com.galrivio.ilcore.dao.entity.hibernate.config.FacilityConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate access to the facilities.
 */
@Repository
@Transactional
public class FacilityConfigDAO extends BaseRepository<FacilityConfig> implements IFacilityConfigDAO {

	@Override
	public List<IFacilityConfig> getAll() {
		return new ArrayList<>(getAll(FacilityConfig.class));
	}

	@Override
	public IFacilityConfig getFacilityConfig(String facilityId) {
		Short id = BaseDaoUtil.toShort(facilityId);
		// An id that is not a short returns null without a query.
		return id == null ? null : getCurrentSession().get(FacilityConfig.class, id);
	}

	@Override
	public IFacilityConfig store(IFacilityConfig facilityConfig) {
		// Only FacilityConfig instances are accepted; any other implementation throws
		// ClassCastException here.
		return update((FacilityConfig) facilityConfig);
	}
}

/*
 * Reads every control box through the shared repository base and hands them out as the interface
 * type.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;
import com.galrivio.il.commons.dao.hibernate.BaseRepository;
import com.galrivio.ilcore.dao.IControlBoxDAO;
import com.galrivio.ilcore.dao.entity.hibernate.config.ControlBoxConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate access to the control boxes.
 */
@Repository
@Transactional
public class ControlBoxDAO extends BaseRepository<ControlBoxConfig> implements IControlBoxDAO {

	@Override
	public List<IControlBoxConfig> getAll() {
		// The copy changes the list's element type to the interface.
		return new ArrayList<>(getAll(ControlBoxConfig.class));
	}
}

package com.galrivio.ilcore.dao;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;

import java.util.List;

/**
 * Reads the control boxes.
 */
public interface IControlBoxDAO {

	/** @return every control box */
	List<IControlBoxConfig> getAll();
}

package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.IntegratedAppServer;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Integrated application server repository.
 */
public interface IIntegratedAppServerRepo extends JpaRepository<IntegratedAppServer, Short> {

	/**
	 * Returns null when no application has the name.
	 */
	IntegratedAppServer findByAppName(String appName);
}

/*
 * Spring Data JPA repository for DeviceAttributes keyed by Short, adding one JPQL lookup by code.
 */
package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceAttributes;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Device attributes repository.
 */
public interface IDeviceAttributesRepository extends JpaRepository<DeviceAttributes, Short> {

	/**
	 * Returns null when no row has the code; more than one match makes the query fail.
	 */
	@Query(value = "SELECT d FROM DeviceAttributes d WHERE d.code = :code")
	DeviceAttributes findByCode(@Param("code") String code);

}

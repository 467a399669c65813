/*
 * Spring Data JPA repository for Device entities keyed by Short, with two JPQL queries filtered by
 * the device type's id.
 */
package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.Device;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Device repository.
 */
public interface IDeviceRepository extends JpaRepository<Device, Short> {

	/**
	 * Any count above zero maps to true, so the result is false when no device has the type.
	 */
	@Query(value = "SELECT CASE WHEN COUNT(d) > 0 THEN true ELSE false END FROM Device d WHERE d.type.id = :deviceTypeId")
	boolean existsDeviceWithType(@Param(value = "deviceTypeId") Integer deviceTypeId);

	/**
	 * DISTINCT collapses repeated system ids; the Set is empty when no device matches.
	 */
	@Query(value = "SELECT DISTINCT d.systemId FROM Device d WHERE d.type.id = :deviceTypeId")
	Set<Integer> getSystemIDsByDeviceType(@Param("deviceTypeId") Integer deviceTypeId);
}

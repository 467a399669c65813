/*
 * Spring Data JPA repository for DeviceType keyed by Integer.
 */
package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Device type repository definition.
 */
public interface IDeviceTypeRepository extends JpaRepository<DeviceType, Integer> {

	/**
	 * Returns the highest id plus one, or 1 on an empty table, where COALESCE turns the null MAX
	 * into 0.
	 */
	@Query(value = "SELECT COALESCE(MAX(d.id), 0) + 1 FROM DeviceType d")
	Integer findNextId();

	Optional<DeviceType> findByName(String name);
}

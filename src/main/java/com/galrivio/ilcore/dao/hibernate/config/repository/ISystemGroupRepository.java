package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.SystemGroup;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * System group repository.
 */
public interface ISystemGroupRepository extends JpaRepository<SystemGroup, Short> {

	/**
	 * The groups of a facility, ordered by id; empty when it has none.
	 */
	@Query(value = "SELECT g FROM SystemGroup g WHERE g.facility = :facility ORDER BY g.id")
	List<SystemGroup> getSystemGroups(@Param("facility") Short facility);
}

/*
 * Spring Data JPA repository for error translations keyed by Integer; its finders and deletes take
 * their queries from the method names.
 */
package com.galrivio.ilcore.dao.hibernate.config.repository;

import com.galrivio.ilcore.dao.entity.hibernate.config.DeviceTypeErrorTranslation;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Device error translation definition.
 */
public interface IDeviceTypeErrorTranslationRepository extends JpaRepository<DeviceTypeErrorTranslation, Integer> {

	/**
	 * Optional is empty when no row matches all three fields.
	 */
	Optional<DeviceTypeErrorTranslation> findByDeviceTypeIdAndErrorCodeAndLocale(String deviceTypeId, String errorCode,
			String locale);

	List<DeviceTypeErrorTranslation> findByDeviceTypeIdAndLocale(String deviceTypeId, String locale);

	List<DeviceTypeErrorTranslation> findByDeviceTypeId(String deviceTypeId);

	/**
	 * A derived delete loads every matching translation first and then removes each one.
	 */
	void deleteByDeviceTypeId(String deviceTypeId);

	void deleteByErrorCode(String errorCode);

}

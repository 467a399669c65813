package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.config.SystemConfigListDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;

import java.util.Optional;
import java.util.Set;

/**
 * System configuration for the UI, and the systems and system groups disabled for lack of
 * licence.
 */
public interface ISystemConfigurationService {

	/**
	 * Disables the systems the licence does not allow, and the system groups that hold one of them.
	 *
	 * @param facilityId the facility id
	 * @param locale     the locale
	 * @throws BaseException when the systems cannot be read
	 */
	void disable(String facilityId, String locale) throws BaseException;

	/**
	 * @return ids of the disabled systems
	 */
	Set<String> getDisableSystemList();

	/**
	 * @return ids of the disabled system groups
	 */
	Set<String> getDisableGroupList();

	/**
	 * @param systemName the system name
	 * @param locale     the locale, null for the default
	 * @return the system, empty when it is not configured
	 */
	Optional<SystemConfigUIDTO> getSystemByName(String systemName, String locale);

	/**
	 * @param facilityId the facility id
	 * @param locale     the locale
	 * @return all configured systems
	 * @throws BaseException when a system cannot be converted
	 */
	SystemConfigListDTO getAllConfiguredSystemsForUI(String facilityId, String locale) throws BaseException;

	/**
	 * @param facilityId the facility id
	 * @param systemId   the system id
	 * @param locale     the locale
	 * @return the system
	 * @throws BaseException when the system is not configured
	 */
	SystemConfigUIDTO getSystemByIdForUI(String facilityId, String systemId, String locale) throws BaseException;
}

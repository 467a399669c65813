/*
 * Declares operations on cached system configurations: lookups by facility and system id or name,
 * which return an ISystemConfig entity or, when a locale is passed, a SystemConfigUIDTO; create,
 * save, delete and refresh calls; and counts by system type and license. Most of the operations
 * declare BaseException, so callers must handle it.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@link ISystemConfigurationCache} keeps the reference in cache for all
 * the systems in the facility.
 */
public interface ISystemConfigurationCache {

	void refreshCache(boolean isStartup);

	void refreshSystemConfig(String facilityId, String systemId, Boolean shouldNotify)
			throws BaseException;

	List<ISystemConfig> getAllSystems();

	int getConfiguredSystemCount();

	ISystemConfig getSystemById(String facilityId, String systemId) throws BaseException;

	/**
	 * The statistics flag is a boxed Boolean, so null is a legal argument here, unlike in
	 * refreshCache's primitive flag.
	 */
	ISystemConfig getSystemById(String facilityId, String systemId, Boolean includeDeviceStatistics)
			throws BaseException;

	SystemConfigUIDTO getSystemById(String facilityId, String systemId, String locale) throws BaseException;

	SystemConfigUIDTO getSystemById(String facilityId, String systemId, String locale, Boolean includeDeviceStatistics)
			throws BaseException;

	void createSystemConfig(ISystemConfig systemConfig) throws BaseException;

	void saveSystemConfig(ISystemConfig systemConfig) throws BaseException;

	void saveSystemConfigDevices(ISystemConfig systemConfig) throws BaseException;

	void deleteSystemConfig(String facilityId, String systemId) throws BaseException;

	/**
	 * Returns nothing, so the only outcome a caller can observe is whether BaseException is
	 * thrown.
	 */
	void isConfiguredSystem(String facilityId, String systemId) throws BaseException;

	/**
	 * Like isConfiguredSystem, the result reaches the caller only as a thrown BaseException or a
	 * normal return.
	 */
	void isConfiguredSystemWithName(String facilityId, String systemName) throws BaseException;

	void saveSystemConfigList(Set<ISystemConfig> configSystems) throws BaseException;

	void saveOrUpdateSystemConfigList(Set<ISystemConfig> configSystems, boolean refreshFlag)
			throws BaseException;

	ISystemConfig getSystemForModification(String facilityId, String sourceSystemId) throws BaseException;

	boolean isCRUDOpsAllowedOnSystem(String sourceSystemId);

	List<SystemConfigUIDTO> getSystemConfigUIDTOList(String facilityId, String locale) throws BaseException;

	ISystemConfig getSystemByName(String facilityId, String systemName) throws BaseException;

	SystemConfigUIDTO getSystemByName(String facilityId, String systemName, String locale) throws BaseException;

	Map<String, Boolean> getSystemValidityStateList(String facilityId, String locale) throws BaseException;

	int getSystemTypeCount(String systemType);

	void refreshCacheOnSystemDelete(String facilityId, String systemId, String systemName);

	/**
	 * Unlike the other name lookups, this overload takes no facility id.
	 */
	ISystemConfig getSystemByName(String systemName) throws BaseException;

	/**
	 * Returns a boxed Integer, so callers unboxing the result must allow for null.
	 */
	Integer allowedSystemInLicense(String systemType);
	
	int getAllLicenseAllowedSystemCount();

	void updatePandaSystems(Set<String> pandaSystems);
	
	public void refreshOnDeviceTypeUpdate(ISystemConfig config, boolean shouldProcessGroups) throws BaseException;

}

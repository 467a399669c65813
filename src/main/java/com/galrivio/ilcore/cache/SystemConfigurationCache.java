/*
 * Keeps an in-memory, process-wide cache of system configurations read through
 * ISystemConfigurationDao, keyed by facility and system id, with a second index by system name and
 * a per-type count used for license checks. Reads go through getCacheData, which loads a missing
 * entry from the database under GlobalLock.GLOBAL_LOCK and records ids the database lacks so they
 * are not queried again until a refresh or save removes them. Writes check the license, persist
 * through the DAO, then call refreshOnSystemSaveUpdate, which evicts and reloads the entry,
 * compares configured against licensed counts and falls back to a full refreshCache when more are
 * configured than licensed. Each cached entry also keeps one UI DTO per locale, built from
 * converter, device-type and device-group data and given its system groups on every read. CRUD is
 * allowed only on the first N systems by trimmed, case-insensitive name, where N is the licensed
 * system count.
 */
package com.galrivio.ilcore.cache;

import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.BaseRuntimeException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.ap.global.exception.ResourceNotFoundException;
import com.galrivio.ap.globalformat.core.APUnitConverter;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.cache.CacheKey;
import com.galrivio.il.commons.cache.ICacheKey;
import com.galrivio.il.commons.cache.KeyType;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.model.global.config.DeviceDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigUIDTO;
import com.galrivio.il.commons.util.LRUCache;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.ISystemConfigurationDao;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.service.INotifierService;
import com.galrivio.ilcore.service.config.IFacilityService;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;
import com.galrivio.ilcore.util.convertor.SystemConfigConvertor;
import com.galrivio.ilcore.util.lock.GlobalLock;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class SystemConfigurationCache implements ISystemConfigurationCache {

    private static final Logger LOG = LoggerFactory.getLogger(SystemConfigurationCache.class);

    private static final String SYSTEM = "System ";

    /**
     * Precision passed to APUnitConverter.roundingValue when CacheData rounds the moving-average
     * warning threshold.
     */
    private static final int FLOAT_PRECISION = 1;

    /**
     * Used whenever a caller passes a null or empty locale, both in getSystemById and inside
     * CacheData.
     */
    private static final String DEFAULT_LOCALE = "en-US";

    /**
     * Primary cache, static so every instance shares it; keyed by facility id, system id and
     * KeyType.SYSTEM, and written both by full refreshes and by single-entry loads.
     */
    private static final ConcurrentMap<CacheKey, CacheData> SYSTEM_CONFIG_CACHE = new ConcurrentHashMap<>();
    /**
     * Index from system name to cache key; keyed by name alone, so systems with the same name in
     * different facilities share one slot and the last one loaded wins.
     */
    private static final Map<String, CacheKey> SYSTEM_NAME_MAP = new ConcurrentHashMap<>();
    /**
     * Per-type configured counts; loadSystemTypeCount writes only the Non-Redundant key here, and
     * writes nothing while the primary cache is empty.
     */
    private static final Map<String,Integer> SYSTEM_TYPE_MAP = new ConcurrentHashMap<>();
    /**
     * Names set through updatePandaSystems; getSystemConfigUIDTOList flags each DTO whose name is
     * in this set.
     */
    private static final Set<String> PANDA_SYSTEMS = ConcurrentHashMap.newKeySet();
    /**
     * Keys the database returned nothing for; loadSystem checks it so a missing system is not
     * queried again on each lookup. The refresh and save paths remove the key, or clear the set,
     * so the system can be found again.
     */
    private static final Set<CacheKey> REGISTERED_SYSTEM_OFFENDERS = LRUCache.lruHashSet(10);

    @Autowired
    @Lazy
    private IImageServerConfigurationCache imageServersCache;

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    private ISystemConfigurationDao systemDao;

    @Autowired
    private INotifierService notifierService;

    @Autowired
    private SystemConfigConvertor systemConvertor;

    @Autowired
    private IFacilityService facilityService;

    @Autowired
    private IConvertorUtility utility;
    
    @Autowired
    @Lazy
    private SystemGroupConfigurationCache systemGroupConfigCache;

    @Autowired
    @Lazy
    private ISystemConfigurationService systemService;
    
    @Autowired
    private IServicesProperties configuration;
    
    /**
     * Used only by deleteSystemConfig to send a DELETE to the MQTT-feed endpoint under
     * configuration.getDacqUrl().
     */
    @Autowired
    RestOperations rest;
    
 	/**
 	 * Sums licensed system slots, counting each active-active and active-passive entitlement as
 	 * two systems; e.g. Non-Redundant 3, active-active 1 and active-passive 2 give 3 + 2 + 4 = 9.
 	 */
 	@Override
    public int getAllLicenseAllowedSystemCount() {

		int nonRedundentSystem = allowedSystemInLicense("Non-Redundant");

		int activeActiveSystem = allowedSystemInLicense("active-active")*2;

		int activePassiveSystem = allowedSystemInLicense("active-passive")*2;

		return nonRedundentSystem + activeActiveSystem + activePassiveSystem;
	}

    /**
     * Returns the licensed count for this system's type: Non-Redundant is matched on system type,
     * any other type is taken from the last group the iteration visits, lower-cased to match the
     * license JSON keys. A null config, or a system with no groups and a redundant type, gives 0.
     */
    private int getLicenseSystemCountByType(ISystemConfig systemConfig){
        if(systemConfig != null){   
            if("Non-Redundant".equalsIgnoreCase(systemConfig.getSystemType())){
               return allowedSystemInLicense("Non-Redundant");
            }
             String type = null;
            if(systemConfig.getSystemGroups() != null){      
                   for(ISystemGroup systemGroup :systemConfig.getSystemGroups()){
                       type = systemGroup.getGroupType();
                   }
            } 
           if(type != null){
         	   return allowedSystemInLicense(type.toLowerCase());  
            }
           return 0;
           
        }
        return 0;
    }

    @Override
    public List<ISystemConfig> getAllSystems() {
    	// Only warns; an empty cache still yields an empty list and does not trigger a reload.
    	if (SYSTEM_CONFIG_CACHE.isEmpty() && LOG.isWarnEnabled()) {
            LOG.warn("The system configuration cache is empty, If you expect systems to be present - try refreshing the cache");
        }
        List<ISystemConfig> systemConfigs = Collections.emptyList();
        synchronized (GlobalLock.GLOBAL_LOCK) {
        	
        	LOG.info("**********Getting System Configs************");
        	
        	// Copies into a new list under the global lock, so callers such as
        	// isCRUDOpsAllowedOnSystem can sort the result without touching the cache.
        	systemConfigs = SYSTEM_CONFIG_CACHE.values() != null ?  SYSTEM_CONFIG_CACHE.values().stream().map(CacheData::getSystemConfig).collect(Collectors.toList()) : Collections.emptyList() ;
        	
        	LOG.info("**********Retrived SystemConfigs************");
		}
        return systemConfigs;

    }

    @Override
    public int getConfiguredSystemCount() {
        return SYSTEM_CONFIG_CACHE.size();
    }

    /**
     * Configured-side counterpart of getLicenseSystemCountByType: Non-Redundant counts come from
     * SYSTEM_TYPE_MAP, other types from the system group cache under the last group's lower-cased
     * type. A null config or null system type gives 0, so the later comparison never forces a
     * reload for it.
     */
    private int getConfigSystemCountByType(ISystemConfig systemConfig){
        
        if(systemConfig != null && systemConfig.getSystemType() != null){
        	if("Non-Redundant".equalsIgnoreCase(systemConfig.getSystemType())){
            	return getSystemTypeCount("Non-Redundant");
            }
        	String type = null;
        	 if(systemConfig.getSystemGroups() != null){      
                 for(ISystemGroup systemGroup :systemConfig.getSystemGroups()){
                	 type = systemGroup.getGroupType();
                 }
              } 
             if(type != null){
            	 return systemGroupConfigCache.getSystemGroupTypeCount(type.toLowerCase());  
              }
             return 0;
        }
        return 0;
    }
    /**
     * Loads the key from the database if needed, notifying on success, and throws
     * ResourceNotFoundException when it is still not cached, including when the key was already
     * recorded as missing.
     */
    @Override
    public void isConfiguredSystem(String facilityId, String systemId) throws BaseException {
        CacheKey key = new CacheKey(facilityId, systemId, KeyType.SYSTEM);
        loadSystem(key, true);
        if (!SYSTEM_CONFIG_CACHE.containsKey(key)) {
            throw new ResourceNotFoundException(String.format("The facility '%1$s' - system '%2$s' is not configured", facilityId, systemId));
        }
    }

    /**
     * Checks only the name index; facilityId appears solely in the error message.
     */
    @Override
    public void isConfiguredSystemWithName(String facilityId, String systemName) throws BaseException {
        if (!SYSTEM_NAME_MAP.containsKey(systemName)) {
            throw new ResourceNotFoundException(String.format("The facility '%1$s' - system '%2$s' is not configured", facilityId, systemName));
        }
    }

    @Override
    public ISystemConfig getSystemByName(final String facilityId, final String systemName) throws BaseException {
        isConfiguredSystemWithName(facilityId, systemName);
        ICacheKey key =  SYSTEM_NAME_MAP.get(systemName);
        if (key != null) {
            return getSystemById(key.getFacilityId(), key.getId());
        }
        return null;
    }

    /**
     * Unlike the facility-scoped overload, an unknown name returns null instead of throwing.
     */
    @Override
    public ISystemConfig getSystemByName(final String systemName) throws BaseException {
        ICacheKey key =  SYSTEM_NAME_MAP.get(systemName);
        if (key != null) {
            return getSystemById(key.getFacilityId(), key.getId());
        }
        return null;

    }

    @Override
    public SystemConfigUIDTO getSystemByName(final String facilityId, final String systemName, final String locale) throws BaseException {
        isConfiguredSystemWithName(facilityId, systemName);
        ICacheKey key =  SYSTEM_NAME_MAP.get(systemName);
        return getSystemById(key.getFacilityId(), key.getId(), locale);
    }

    @Override
    public ISystemConfig getSystemById(String facilityId, String systemId) throws BaseException {
        return getSystemById(facilityId, systemId, true);

    }

    @Override
    public SystemConfigUIDTO getSystemById(String facilityId, String systemId, String locale) throws BaseException {
        return getSystemById(facilityId, systemId, locale, true);
    }

    /**
     * Normalises an empty locale before the per-locale DTO lookup; the public overloads without
     * this flag pass true and so skip the CRUD license check.
     */
    public SystemConfigUIDTO getSystemById(String facilityId, String systemId, String locale, Boolean skipLicenseValidation) throws BaseException {
        String strLocale = locale;
        if (StringUtils.isEmpty(locale)) {
            strLocale = DEFAULT_LOCALE;
        }
        return getCacheData(facilityId, systemId, skipLicenseValidation).getSystemConfigUIDTO(strLocale);
    }

    @Override
    public ISystemConfig getSystemById(String facilityId, String systemId, Boolean skipLicenseValidation) throws BaseException {
        return getCacheData(facilityId, systemId, skipLicenseValidation).getSystemConfig();
    }

    /**
     * Rejects a null or empty system id before any key is built.
     */
    private CacheData getCacheData(String facilityId, String systemId, Boolean skipLicenseValidation) throws BaseException {
        if (StringUtils.isEmpty(systemId)) {
            throw new ParameterValidationException("System Id is null/empty : " + systemId);
        }
        CacheKey key = new CacheKey(facilityId, systemId, KeyType.SYSTEM);
        return getCacheData(key, skipLicenseValidation);
    }

    /**
     * A cache hit returns directly; on a miss the system is loaded from the database with
     * notification, and a key still absent afterwards, because the database lacks it or it was
     * recorded as missing, ends in ResourceNotFoundException.
     */
    private CacheData getCacheData(CacheKey key, Boolean skipLicenseValidation) throws BaseException {
        CacheData data = SYSTEM_CONFIG_CACHE.get(key);
        if (data == null) {
            loadSystem(key, true);
            data = SYSTEM_CONFIG_CACHE.get(key);
            if (data == null) {
                throw new ResourceNotFoundException("System not found. SystemId: " + key.getId());
            }
        }

        // When validation is requested, a system that exists but falls outside the licensed
        // first-N window fails with LicenseValidationException.
        if (!skipLicenseValidation && !this.isCRUDOpsAllowedOnSystem(key.getId())) {
            throw new LicenseValidationException(SYSTEM + data.getSystemConfig().getSystemName() + " found but CRUD ops not allowed");
        }
        return data;
    }

    @Override
    public void createSystemConfig(ISystemConfig systemConfig) throws BaseException {
        // The license check runs before the DAO write; the refresh afterwards reloads the entry
        // and refreshes its groups.
        licenseService.isLicenseValid();
        systemDao.createSystem(systemConfig);
        refreshOnSystemSaveUpdate(systemConfig, true);

    }

    @Override
    public void saveSystemConfig(ISystemConfig systemConfig) throws BaseException {
    	licenseService.isLicenseValid();
        systemDao.storeSystem(systemConfig);
        refreshOnSystemSaveUpdate(systemConfig, true);

    }

    @Override
    public void saveSystemConfigDevices(ISystemConfig systemConfig) throws BaseException {
    	licenseService.isLicenseValid();
        systemDao.update(systemConfig);
        // Passes false so the system's groups are not refreshed after a device update.
        refreshOnSystemSaveUpdate(systemConfig, false);
    }

    @Override
    public void deleteSystemConfig(String facilityId, String systemId) throws BaseException {
        // The whole delete runs under the global lock; Java monitors are reentrant, so the lookups
        // below that lock it again do not block.
        synchronized (GlobalLock.GLOBAL_LOCK) {
            CacheKey key = new CacheKey(facilityId, systemId, KeyType.SYSTEM);
            // Looked up first so a missing system throws before the DAO is touched, and so its
            // name is known for the name index and the MQTT request.
            ISystemConfig system = getSystemById(facilityId, systemId);
            systemDao.deleteSystem(facilityId, systemId);
            SYSTEM_CONFIG_CACHE.remove(key);
            SYSTEM_NAME_MAP.remove(system.getSystemName());
             URI uri = UriComponentsBuilder.fromUriString(configuration.getDacqUrl() + "/fa/api/v1/mqtt-feed/delete-system").build().toUri();
             HttpEntity<String> request = new HttpEntity<>(system.getSystemName());
             // A failed MQTT-feed call is only logged; image-server cleanup and the delete
             // notification still run.
             try {
                 rest.exchange(uri, HttpMethod.DELETE, request, String.class).toString();
             }catch (RestClientException e){
                 LOG.error("Error when attempting to delete system configuration from MQTT feeds: " + e.toString());
             }
            imageServersCache.deleteSystemFromImageServer(facilityId, systemId);
            notifierService.notifySystemDelete(facilityId, systemId);
        }

    }

    @Override
    public void refreshCacheOnSystemDelete(String facilityId, String systemId, String systemName) {
        CacheKey key = new CacheKey(facilityId, systemId, KeyType.SYSTEM);
        REGISTERED_SYSTEM_OFFENDERS.remove(key);
        SYSTEM_CONFIG_CACHE.remove(key);
        SYSTEM_NAME_MAP.remove(systemName);
        SYSTEM_TYPE_MAP.clear();
        loadSystemTypeCount();
    }

    @Override
    public void refreshCache(boolean isStartup) {
        synchronized (GlobalLock.GLOBAL_LOCK) {
            // All four indexes are cleared first, so methods that read them without the lock, such
            // as getConfiguredSystemCount, may briefly see them empty.
            SYSTEM_CONFIG_CACHE.clear();
            SYSTEM_NAME_MAP.clear();
            REGISTERED_SYSTEM_OFFENDERS.clear();
            SYSTEM_TYPE_MAP.clear();
            if (LOG.isInfoEnabled()) {
                LOG.info("Started loading system configurations into cache");
            }
            List<ISystemConfig> systemList = systemDao.getAllSystems();

            // On a null or empty result the method returns with every index cleared and
            // SYSTEM_TYPE_MAP not rebuilt; later lookups then fall back to per-key loads.
            if (systemList == null || systemList.isEmpty()) {
                LOG.warn("Could not retrieve the system configuration from database, Configuration cache is not loaded. Will attempt to load system config on next request.");
                return;
            }

            // Image servers are attached before CacheData wraps each config, so the cached objects
            // already carry them.
            systemList.stream().filter(Objects::nonNull)
                    .forEach(this::setImageServer);

            List<CacheData> cacheData = systemList.stream().filter(Objects::nonNull)
                    .map(config -> new CacheData(config)).collect(Collectors.toList());

            for (CacheData cache : cacheData) {
                if (cache != null) {

                    CacheKey key = new CacheKey(
                            cache.getSystemConfig().getFacilityId(),
                            cache.getSystemConfig().getSystemId(),
                            KeyType.SYSTEM
                    );
                    SYSTEM_CONFIG_CACHE.put(key, cache);
                    SYSTEM_NAME_MAP.put(cache.getSystemConfig().getSystemName(), key);
                }

            }
            if (LOG.isInfoEnabled()) {
                LOG.info("*************Notifying AAP to fetch Systems*********");

            }
            // Startup loads skip the notification; later full refreshes send one notification for
            // the whole set rather than one per system.
            if (!isStartup) {
                notifierService.notifySystemConfigurationChanges();
            }
            if (LOG.isInfoEnabled()) {
                LOG.info("Finished loading the configurations in to cache");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("System Configuration cache - {}", SYSTEM_CONFIG_CACHE);
            }

            loadSystemTypeCount();
        }

    }

    @Override
    public void refreshSystemConfig(String facilityId, String systemId, Boolean shouldNotify) throws BaseException {
        CacheKey key = new CacheKey(facilityId, systemId, KeyType.SYSTEM);
        SYSTEM_CONFIG_CACHE.remove(key);
        REGISTERED_SYSTEM_OFFENDERS.remove(key);
        loadSystem(key, shouldNotify);
    }

    /**
     * Double-checked load: the checks outside the lock avoid taking GlobalLock.GLOBAL_LOCK on
     * hits, and the re-check inside stops two threads that both missed from loading the same key
     * twice.
     */
    private void loadSystem(CacheKey key, boolean shouldNotify) throws BaseException {
        if (!SYSTEM_CONFIG_CACHE.containsKey(key) && !REGISTERED_SYSTEM_OFFENDERS.contains(key)) {
            synchronized (GlobalLock.GLOBAL_LOCK) {
                if (SYSTEM_CONFIG_CACHE.containsKey(key) && SYSTEM_CONFIG_CACHE.get(key) != null) {
                    return;
                }
                // Past the early return the entry is absent or null, so system is null and the
                // load proceeds unless another thread recorded the key as missing meanwhile.
                ISystemConfig system =
                        SYSTEM_CONFIG_CACHE.get(key) != null
                                ? SYSTEM_CONFIG_CACHE.get(key).getSystemConfig()
                                : null;

                if (system == null && !REGISTERED_SYSTEM_OFFENDERS.contains(key)) {
                    loadSystemFromDB(key, shouldNotify);
                }
            }
        }
    }

    /**
     * Queries the DAO once; a null result records the key as missing, a hit attaches image
     * servers, fills both indexes and optionally notifies for this one system. Type counts are
     * rebuilt in both cases.
     */
    private void loadSystemFromDB(CacheKey key, boolean shouldNotify) throws ParameterValidationException {
        if (LOG.isDebugEnabled()) {
           LOG.debug( "{} {} not present in cache. Trying a database hit.", key.getFacilityId(), key.getId());
        }

        ISystemConfig system = systemDao.getSystemById(key.getFacilityId(), key.getId());

        if (system == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug( "{} {} is not present in database. Reload will not be attempted ", key.getFacilityId(), key.getId());
            }
            REGISTERED_SYSTEM_OFFENDERS.add(key);
        } else {
            setImageServer(system);
            SYSTEM_CONFIG_CACHE.put(key, new CacheData(system));
            SYSTEM_NAME_MAP.put(system.getSystemName(), key);
            if (shouldNotify) {
                notifierService.notifiySystemConfigurationChanges(key.getFacilityId(), key.getId());
            }
        }
        loadSystemTypeCount();
    }

    /**
     * Counts systems whose type is null or equals Non-Redundant ignoring case; e.g. types null,
     * NON-REDUNDANT and active-active give 2. With an empty cache nothing is written, so a map
     * cleared earlier stays empty and getSystemTypeCount returns 0.
     */
    private void loadSystemTypeCount() {
    	if(SYSTEM_CONFIG_CACHE.size() > 0 ) {
    		int nonRedundantCount = 0;
        	for(Map.Entry<CacheKey, CacheData> entry : SYSTEM_CONFIG_CACHE.entrySet()){
                CacheData val = entry.getValue();
                if(val.getSystemConfig() != null) {
                	 if(val.getSystemConfig().getSystemType() == null) {
                		 nonRedundantCount += 1;
                		 continue;
                	 }
                	 else if(val.getSystemConfig().getSystemType().equalsIgnoreCase("Non-Redundant")) {
                		 nonRedundantCount += 1;
                	 }
                }	
            }
        	SYSTEM_TYPE_MAP.put("Non-Redundant",nonRedundantCount);
    	}
    }
    /**
     * Entry point for device-type changes; delegates unchanged to the save/update refresh.
     */
    public void refreshOnDeviceTypeUpdate(ISystemConfig systemConfig, boolean shouldProcessGroups) throws BaseException {
        refreshOnSystemSaveUpdate(systemConfig,shouldProcessGroups);
    }

    /**
     * The entry is evicted and reloaded before counts are compared, so the configured count
     * already includes this system.
     */
    private void refreshOnSystemSaveUpdate(ISystemConfig systemConfig, boolean shouldProcessGroups) throws BaseException {

        CacheKey key= new CacheKey(systemConfig.getFacilityId(), systemConfig.getSystemId(), KeyType.SYSTEM);
        REGISTERED_SYSTEM_OFFENDERS.remove(key);
        SYSTEM_CONFIG_CACHE.remove(key);
        SYSTEM_NAME_MAP.remove(systemConfig.getSystemName());
        // Cleared so that the reload below recomputes counts from the current cache.
        SYSTEM_TYPE_MAP.clear();
        this.loadSystem(key,true);
        
        // More configured systems of this type than licensed triggers a full reload with
        // notification; e.g. 4 configured against 3 licensed Non-Redundant systems reloads
        // everything, and 3 against 3 does not.
        if(getConfigSystemCountByType(systemConfig) > getLicenseSystemCountByType(systemConfig)) {
        	
        	if (LOG.isWarnEnabled()) {
        		LOG.warn("Inconsistencies detected in System Configuration cache. Attempting to reload the cache from database");
        	}
        	refreshCache(false);
        	
            if(shouldProcessGroups) {
                systemGroupConfigCache.refreshCache(true);
            }
        }
        else if (shouldProcessGroups && !ObjectUtils.isEmpty(systemConfig.getSystemGroups())) {
            // Otherwise each group of this system is refreshed alone; each group is cast to
            // ISystemGroupConfig, so a group of another implementation throws ClassCastException.
            for (ISystemGroup systemGrp : systemConfig.getSystemGroups()) {
                systemGroupConfigCache.refreshCache((ISystemGroupConfig) systemGrp);
            }
        }
        loadSystemTypeCount();
      
    }

	@Override
	public void saveSystemConfigList(Set<ISystemConfig> iSystemConfigList) throws BaseException {
		licenseService.isLicenseValid();
		systemDao.storeSystemList(iSystemConfigList);
		// The whole set is stored first, then each system is refreshed in turn, and each refresh
		// may itself trigger a full refreshCache.
		for (ISystemConfig systems :iSystemConfigList) {
			refreshOnSystemSaveUpdate(systems, true);
		}

	}

	@Override
	public void saveOrUpdateSystemConfigList(Set<ISystemConfig> resultSystemConfig, boolean refreshFlag)
			throws BaseException {
		licenseService.isLicenseValid();
		systemDao.storeOrUpdateSystemList(resultSystemConfig);
		// With refreshFlag false the cache is not updated here; the stored changes show only after
		// a later refresh or load.
		if (refreshFlag) {
			for (ISystemConfig systems : resultSystemConfig) {
				refreshOnSystemSaveUpdate(systems, true);
			}
		}

	}

	@Override
	public ISystemConfig getSystemForModification(String facilityId, String systemId) throws BaseException {
		// Adds a license check to getSystemById, which still passes the skip flag, so the CRUD
		// window is not checked.
		licenseService.isLicenseValid();
		return this.getSystemById(facilityId, systemId);
	}

	/**
	 * Sorts all cached systems by trimmed name ignoring case, nulls last, and allows CRUD only
	 * within the first getNumberOfSystemAllowed positions. E.g. names beta, Alpha and null with 2
	 * allowed sort to Alpha, beta, null, so only the null-named system is refused; equal names
	 * keep their map iteration order.
	 */
	public boolean isCRUDOpsAllowedOnSystem(String systemId) {
		List<ISystemConfig> systems = getAllSystems();
		Collections.sort(systems, (ISystemConfig o1, ISystemConfig o2) ->
		{
			if (o1.getSystemName() == null && o2.getSystemName() == null)
				return 0;
			if (o1.getSystemName() == null)
				return 1;
			if (o2.getSystemName() == null)
				return -1;
			if (o1.getSystemName().trim().equalsIgnoreCase(o2.getSystemName().trim()))
				return 0;
			return o1.getSystemName().trim().compareToIgnoreCase(o2.getSystemName().trim()) > 0 ? 1 : -1;
		});
		for (int i = 0; i < Math.min(systems.size(), licenseService.getNumberOfSystemAllowed()); i++) {
			if (systems.get(i).getSystemId().equals(systemId)) {
				return true;
			}
		}

		return false;
	}

    /**
     * Attaches the image server for this system when the lazily injected cache is present; a
     * BaseException is only logged at debug level and leaves the config without one.
     */
    private void setImageServer(ISystemConfig systemConfig){
        try
        {
            if(imageServersCache != null) {
                systemConfig.add(imageServersCache.getImageServerBySystemId(systemConfig.getFacilityId(), systemConfig.getSystemId()));
            }
        }
        catch (BaseException ex)
        {
            if (LOG.isDebugEnabled()) {

                LOG.debug("Error in getting image server for the system with facility Id " + systemConfig.getFacilityId() + " System Id " + systemConfig.getSystemId(), ex);

            }


        }
    }

    /**
     * One cached system plus its UI DTOs, kept per locale; each locale's DTO is built on first
     * request and reused afterwards.
     */
    private class CacheData {

        private final ISystemConfig system;

        private final Map<String, SystemConfigUIDTO> uiMap  = new ConcurrentHashMap<>();

        CacheData(ISystemConfig system) {
            this.system = system;
        }

        ISystemConfig getSystemConfig() {
            return this.system;
        }

        /**
         * Builds the DTO for a locale at most once, with a double-check under
         * GlobalLock.GLOBAL_LOCK. Groups are reattached on every call, so group changes show
         * without a rebuild; the returned object is the cached instance, so caller changes persist
         * in the cache.
         */
        SystemConfigUIDTO getSystemConfigUIDTO(String localeStr) throws BaseException {
            String locale =  StringUtils.isEmpty(localeStr) ? DEFAULT_LOCALE : localeStr;
            if (!exists(locale)) {
                synchronized (GlobalLock.GLOBAL_LOCK) {
                    if (!exists(locale)) {
                        save(system,locale);
                    }
                }
            }
            SystemConfigUIDTO systemUIDTO = uiMap.get(locale);
            setSystemGroup(system, locale, systemUIDTO);
            return systemUIDTO;
        }

        /**
         * Fetches each group's DTO from the group cache and replaces the DTO's group list; groups
         * without an id are skipped, missing DTOs are logged and skipped, and if none are found
         * the list is set to null. A system with no groups leaves the list untouched.
         */
        private void setSystemGroup(ISystemConfig systemConfig, String locale, SystemConfigUIDTO systemUIDTO) {
            Set<ISystemGroupConfig> groups = systemConfig.getSystemGroups();
            if (groups != null && !ObjectUtils.isEmpty(groups)) {
                List<SystemGroupDTO> systemGroupsList = null;
                SystemGroupDTO systemGroupDTO = null;
                for (ISystemGroupConfig group : groups) {
                    if (group != null && group.getSystemGroupId() != null) {
                        systemGroupDTO = systemGroupConfigCache.getSystemGroupDTO(group.getSystemGroupId(), locale);
                        if(systemGroupDTO == null) {
                        	LOG.info("SystemGroup is null, system name: {} ", systemConfig.getSystemName()); continue;
                        }
                        if(systemGroupsList == null) {
                        	systemGroupsList = new ArrayList<>();
                        }
                        systemGroupsList.add(systemGroupDTO);
                    }
                }
                systemUIDTO.setSystemGroups(systemGroupsList);
            }
        }

        private Boolean exists(String locale) {
            return locale != null && uiMap.get(locale) != null;
        }

        private void save(ISystemConfig sysConfig,String localeStr) throws BaseException {
            parseSystemConfig(sysConfig, Optional.ofNullable(localeStr));
        }

        private void parseSystemConfig(ISystemConfig sysConfig, Optional<String> locale) throws BaseException {
            // Falls back to DEFAULT_LOCALE when the optional is empty or holds an empty string.
            String localeStr = locale.isPresent() && !StringUtils.isEmpty(locale.get()) ? locale.get() : DEFAULT_LOCALE;
            SystemConfigDTO sysConfigDTO = systemConvertor.convert(sysConfig, localeStr);
            // Device groups are attached to the intermediate DTO before the final conversion so
            // that the UI DTO carries them.
            addDeviceGroupTodeviceDTO(sysConfig, sysConfigDTO.getAssignedDevices());
            if (sysConfigDTO.getMovingAverageWarningThreshold() != null) {
                sysConfigDTO.setMovingAverageWarningThreshold((float) APUnitConverter.roundingValue(sysConfigDTO.getMovingAverageWarningThreshold(), FLOAT_PRECISION));
            }
            // An empty facility id falls back to "1" when fetching device types.
            String facilityId = StringUtils.isEmpty(sysConfig.getFacilityId()) ? "1" : sysConfig.getFacilityId();
            Map<String, DeviceTypeDTO> types = facilityService.getDeviceTypes(facilityId,localeStr);
            uiMap.put(localeStr, systemConvertor.convert(sysConfigDTO, types));
        }

        /**
         * Devices in no group get setDeviceGroups(null), since the map lookup returns null for
         * them.
         */
        private void addDeviceGroupTodeviceDTO(ISystemConfig systemConfig, Set<DeviceDTO> devices) {
            if(devices == null || devices.isEmpty()) {
                return;
            }
            Map<String, Map<String, String>> deviceGroupMap = getDeviceToDeviceGroupMap(systemConfig);
            if (ObjectUtils.isEmpty(deviceGroupMap)) {
                return;
            }
            devices.forEach(device -> device.setDeviceGroups(deviceGroupMap.get(device.getDeviceId())));
        }

        /**
         * Inverts group membership into device id to (group id to group name), skipping groups
         * with no devices. E.g. G1 "Line A" with d1, d2 and G2 "Line B" with d2 give d1 to {G1:
         * Line A} and d2 to {G1: Line A, G2: Line B}.
         */
        private Map<String, Map<String, String>> getDeviceToDeviceGroupMap(ISystemConfig systemConfig) {
            Map<String, Map<String, String>> result = new HashMap<>();
            if (ObjectUtils.isEmpty(systemConfig.getDeviceGroups())) {
                return result;
            }
            systemConfig.getDeviceGroups().values().forEach(group -> {
                if(group.getAssignedDevices() == null || group.getAssignedDevices().isEmpty()) {
                    return;
                }
                group.getAssignedDevices().keySet().forEach(deviceId -> {
                    if (!result.containsKey(deviceId)) {
                        result.put(deviceId, new HashMap<>());
                    }
                    result.get(deviceId).put(group.getDeviceGroupId(), group.getDeviceGroupName());
                });
            });
            return result;
        }
    }
    
    /**
     * Reads the count written by loadSystemTypeCount; while the map is empty it returns 0 without
     * a lookup.
     */
    @Override
    public int getSystemTypeCount(String type) {
    	
    	if(SYSTEM_TYPE_MAP != null && !SYSTEM_TYPE_MAP.isEmpty()) {
    		
    		return SYSTEM_TYPE_MAP.get(type);
    	}
    	return 0;
    	
    }
    
    /**
     * Looks up the lower-cased type in the license's system-setup JSON, whose value must be an
     * Integer. When that JSON is absent or the key is missing (JSONObject.get throws
     * JSONException), only Non-Redundant, compared ignoring case, falls back to the license's
     * overall system count; other types get 0.
     */
    @Override
    public Integer allowedSystemInLicense(String type) {

		try {
			JSONObject systemType = licenseService.getTypeJsonByTypeName("system-setup");
			if (systemType != null) {
				return (Integer) systemType.get(type.toLowerCase());
			} else {
				if ("Non-Redundant".toLowerCase().equalsIgnoreCase(type)) {
					return licenseService.getNumberOfSystemAllowed();
				}
			}
		} catch (JSONException je) {
			if (LOG.isInfoEnabled()) {
				LOG.info("license does't have permission to create Active-Active or Active-Passive systems.");
			}
			if ("Non-Redundant".toLowerCase().equalsIgnoreCase(type)) {
				return licenseService.getNumberOfSystemAllowed();
			}
		}
		return 0;
	}
 
    /**
     * Builds or reuses each cached system's UI DTO for the locale, reformats its dates, sets the
     * panda flag and defaults a null type to Non-Redundant. Checked exceptions are wrapped in
     * BaseRuntimeException because the stream lambda cannot throw them.
     */
    @Override
    public List<SystemConfigUIDTO> getSystemConfigUIDTOList(String facilityId, String localeStr) throws BaseException {
        List<SystemConfigUIDTO> systemConfigUIDTOList ;
        synchronized (GlobalLock.GLOBAL_LOCK) {
            systemConfigUIDTOList = SYSTEM_CONFIG_CACHE.values().stream().map(cache -> {
                try {
                    SystemConfigUIDTO systemConfigUIDTO = cache.getSystemConfigUIDTO(localeStr);
                    parseDateOfSystem(systemConfigUIDTO, localeStr);
                    setPandaSystems(systemConfigUIDTO);
                    if (systemConfigUIDTO.getSystemType() == null)
						systemConfigUIDTO.setSystemType("Non-Redundant");
                    return systemConfigUIDTO;
                } catch (BaseException e) {
                    throw new BaseRuntimeException(e);
                }

            }).collect(Collectors.toList());
            // Sorts by name only when the license is invalid or more systems exist than are
            // licensed, using the same ordering as isCRUDOpsAllowedOnSystem; otherwise the list
            // keeps map iteration order.
            if (!licenseService.isValid() || (systemConfigUIDTOList.size() > licenseService.getNumberOfSystemAllowed()))
            {
                Collections.sort(systemConfigUIDTOList, (SystemConfigUIDTO o1, SystemConfigUIDTO o2) ->
                {
                    if (o1.getSystemName() == null && o2.getSystemName() == null)
                        return 0;
                    if (o1.getSystemName() == null)
                        return 1;
                    if (o2.getSystemName() == null)
                        return -1;
                    if (o1.getSystemName().trim().equalsIgnoreCase(o2.getSystemName().trim()))
                        return 0;
                    return o1.getSystemName().trim().compareToIgnoreCase(o2.getSystemName().trim()) > 0 ? 1 : -1;
                });
            }
            
        }
        return systemConfigUIDTOList;
    }

    private void setPandaSystems(SystemConfigUIDTO systemConfigUIDTO) {
        if (getPandaSystems() != null && getPandaSystems().contains(systemConfigUIDTO.getSystemName())) {
            systemConfigUIDTO.setIsPandaSystem(true);
        } else {
            systemConfigUIDTO.setIsPandaSystem(false);
        }
    }
    
    /**
     * True when any of the DTO's groups is disabled; false when it has no groups.
     */
    private boolean getOverAllSystemGroupState(SystemConfigUIDTO systemConfigUIDTO) {
    	List<SystemGroupDTO> systemGroups = systemConfigUIDTO.getSystemGroups();
    	boolean status = false;
    	if(ObjectUtils.isEmpty(systemGroups)) {
    		return status;
    	}
    	for (SystemGroupDTO systemGroup : systemGroups) {
			status |= systemGroup.isDisabled();
		}
		
    	return status;
    }
    
    /**
     * Rebuilds both date DTOs in the given locale from the value of getDate(); each call replaces
     * the date objects on the cached UI DTO.
     */
    private void parseDateOfSystem(SystemConfigUIDTO systemConfigUIDTO,String locale){
        if(systemConfigUIDTO.getDateAdded()!=null) {
            systemConfigUIDTO.setDateAdded(utility.createDateDTO(new Date(systemConfigUIDTO.getDateAdded().getDate()), true, false, locale));
        }
        if(systemConfigUIDTO.getLastModified()!=null) {
            systemConfigUIDTO.setLastModified(utility.createDateDTO(new Date(systemConfigUIDTO.getLastModified().getDate()), true, false, locale));
        }
    }

    /**
     * Maps each cached system id to true when it is absent from
     * systemService.getDisableSystemList() and false when present, and sets the DTO's disabled
     * flag to the opposite. A null disable list yields an empty map.
     */
    @Override
    public Map<String, Boolean> getSystemValidityStateList(String facilityId, String localeStr) throws BaseException {
        Map<String, Boolean> systemsState;
        synchronized (GlobalLock.GLOBAL_LOCK) {
            List<SystemConfigUIDTO> systemConfigUIDTOList =
                    SYSTEM_CONFIG_CACHE.values().stream().map(cache -> {
                        try {
                            SystemConfigUIDTO systemConfigUIDTO = cache.getSystemConfigUIDTO(localeStr);
                            parseDateOfSystem(systemConfigUIDTO,localeStr);
                            return systemConfigUIDTO;
                        } catch (BaseException e) {
                            throw new BaseRuntimeException(e);
                        }
                    }).collect(Collectors.toList());
            if (!licenseService.isValid() || (systemConfigUIDTOList.size() > licenseService.getNumberOfSystemAllowed()))
            {
                Collections.sort(systemConfigUIDTOList, (SystemConfigUIDTO o1, SystemConfigUIDTO o2) ->
                {
                    if (o1.getSystemName() == null && o2.getSystemName() == null)
                        return 0;
                    if (o1.getSystemName() == null)
                        return 1;
                    if (o2.getSystemName() == null)
                        return -1;
                    if (o1.getSystemName().trim().equalsIgnoreCase(o2.getSystemName().trim()))
                        return 0;
                    return o1.getSystemName().trim().compareToIgnoreCase(o2.getSystemName().trim()) > 0 ? 1 : -1;
                });
            }
            systemsState = new HashMap<>();
            Set<String> disableSystemList = systemService.getDisableSystemList();
            // validity stays false throughout, so listed systems get disabled=true and state
            // false, and the rest disabled=false and state true.
            boolean validity = false;
            if (disableSystemList != null) {
                for (int i = 0; i < systemConfigUIDTOList.size(); i++) {
                    if (disableSystemList.contains(systemConfigUIDTOList.get(i).getSystemId())) {
                        systemConfigUIDTOList.get(i).setDisabled(!validity);
                        systemsState.put(systemConfigUIDTOList.get(i).getSystemId(), validity);
                    } else {
                        systemConfigUIDTOList.get(i).setDisabled(validity);
                        systemsState.put(systemConfigUIDTOList.get(i).getSystemId(), !validity);
                    }
                }
            }
        }
        return systemsState;

    }

    /**
     * A null or empty set leaves the earlier names in place, so this method can replace the set
     * but not empty it.
     */
    @Override
    public void updatePandaSystems(Set<String> pandaSystems) {
        if (pandaSystems != null && !pandaSystems.isEmpty()) {
            this.getPandaSystems().clear();
            this.getPandaSystems().addAll(pandaSystems);
        }
    }

    /**
     * Returns the shared static set itself, not a copy.
     */
    public Set<String> getPandaSystems() {
        return PANDA_SYSTEMS;
    }
}

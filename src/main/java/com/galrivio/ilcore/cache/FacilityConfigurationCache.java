/*
 * Keeps the facility configurations in memory, keyed by facility id. refreshCache reloads them all
 * from the DAO, getFacilityConfig falls back to the DAO for ids not yet cached, and
 * updateFacilityConfig stores a given configuration in memory only. A full reload outside start-up
 * also calls the notifier.
 */
package com.galrivio.ilcore.cache;

import com.galrivio.il.commons.dao.entity.config.IFacilityConfig;
import com.galrivio.ilcore.dao.IFacilityConfigDAO;
import com.galrivio.ilcore.service.INotifierService;
import com.galrivio.ilcore.service.config.IFacilityConfigurationCache;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Caches the facility configurations (device types and software settings) keyed by facility id.
 */
@Component
public class FacilityConfigurationCache implements IFacilityConfigurationCache {

    private static final Logger LOG = LoggerFactory.getLogger(FacilityConfigurationCache.class);

    private final Map<String, IFacilityConfig> facilityCache = new ConcurrentHashMap<>();

    @Autowired
    private IFacilityConfigDAO facilityDao;

    /**
     * Injected as a lazy proxy, so the notifier bean is only resolved on its first call.
     */
    @Autowired
    @Lazy
    private INotifierService notifierService;

    /**
     * The cache is replaced only after the database read succeeded. Outside start-up the other
     * applications are told that the facility configuration changed.
     */
    @Override
    public void refreshCache(boolean isStartup) {
        List<IFacilityConfig> facilities = facilityDao.getAll();
        // The lock makes concurrent reloads run their clear and refill one after another; when
        // facility ids repeat, the later entry wins.
        synchronized (facilityCache) {
            facilityCache.clear();
            if (facilities != null) {
                facilities.stream().filter(Objects::nonNull)
                        .forEach(facility -> facilityCache.put(facility.getFacilityId(), facility));
            }
        }
        LOG.info("Facility configuration cache loaded with {} facilities", facilityCache.size());
        // An empty result still replaces the cache, so every earlier facility is gone.
        if (facilityCache.isEmpty()) {
            LOG.warn("No facility is configured in the database");
        }
        if (!isStartup) {
            notifierService.notifyFacilityConfigurationChange();
        }
    }

    /**
     * A facility missing from the cache is read from the database and cached when found.
     */
    @Override
    public IFacilityConfig getFacilityConfig(String facilityId) {
        if (StringUtils.isEmpty(facilityId)) {
            return null;
        }
        IFacilityConfig facility = facilityCache.get(facilityId);
        // Ids not found in the database are not cached, so each such look-up queries the database
        // again.
        if (facility == null) {
            facility = facilityDao.getFacilityConfig(facilityId);
            if (facility != null) {
                facilityCache.put(facilityId, facility);
            }
        }
        return facility;
    }

    @Override
    public void updateFacilityConfig(IFacilityConfig facilityConfig) {
        // Only the cache changes, and a null configuration or a null id is ignored.
        if (facilityConfig != null && facilityConfig.getFacilityId() != null) {
            facilityCache.put(facilityConfig.getFacilityId(), facilityConfig);
        }
    }
}

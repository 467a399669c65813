/*
 * Keeps an in-memory, process-wide map of system groups keyed by group id, loaded from
 * ISystemGroupsCommonService and linked both ways to the system configurations held by
 * ISystemConfigurationCache. Writes go through processSystemGroup: undersized groups are deleted,
 * others get their member entities and common statistics rebuilt, are saved when flagged as
 * updated, re-cached and announced through INotifierService. Reads either reload the whole map
 * when it is empty or load a single missing id from the store, and localized SystemGroupDTOs are
 * converted once per locale and kept on each cache entry. Changes to the shared map take the
 * monitor of GlobalLock.GLOBAL_LOCK, which is reentrant, so nested calls such as refreshCache into
 * processSystems do not block. Counts of active-active and active-passive groups are derived from
 * the map after a full refresh, a delete or a single-group load.
 */
package com.galrivio.ilcore.cache;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v2.SystemGroupDTO;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.ISystemGroup;
import com.galrivio.il.commons.exception.SystemGroupNotExistException;
import com.galrivio.il.commons.model.global.GroupSystemInfoDTO;
import com.galrivio.il.commons.util.LRUCache;
import com.galrivio.ilcore.dao.entity.config.ISystemGroupConfig;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemGroup;
import com.galrivio.ilcore.dao.service.ISystemGroupsCommonService;
import com.galrivio.ilcore.service.INotifierService;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.util.SystemGroupUtil;
import com.galrivio.ilcore.util.convertor.IConvertorUtility;
import com.galrivio.ilcore.util.convertor.SystemGroupConvertor;
import com.galrivio.ilcore.util.lock.GlobalLock;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class SystemGroupConfigurationCache implements ISystemGroupConfigurationCache {
    /**
     * Static, so every instance of this component shares the same entries;
     * refreshCache(ISystemGroupConfig) replaces an entry whole rather than editing it.
     */
    private static final Map<String, CacheData> SYSTEM_GROUP_CACHE = new ConcurrentHashMap<>();
    private static final String DEFAULT_LOCALE = "en-US";
    /**
     * Ids in this set are never fetched by loadSystemGroup; clearSystemGroupCache empties it and
     * refreshSystemGroupConfig drops a single id from it.
     */
    private static final Set<String> REGISTERED_SYSTEM_GROUP_OFFENDERS = LRUCache.lruHashSet(10);
    private static final Logger LOG = LoggerFactory.getLogger(SystemGroupConfigurationCache.class);
    /**
     * Smallest member count a group may keep; processSystemGroup and processAllSystemGroups delete
     * groups below it, and updateSystemGroup deletes conventional groups at or below it.
     */
    private static final int MIN_SYSTEMS_IN_GROUP = 2;
    @Autowired
    private ISystemGroupsCommonService systemGroupService;
    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;
    @Autowired
    @Lazy
    private ISystemConfigurationService systemService;

    @Autowired
    @Lazy
    private SystemGroupConvertor convertor;

    @Autowired
    private INotifierService notifierService;

    @Autowired
    @Lazy
    private IConvertorUtility utility;

    /**
     * Defaults to true when the property is absent; while true, refreshCache forces the
     * duplicate-check flag of every cached group entity off.
     */
    @Value("${redundant.feature.disable:true}")
    private Boolean isRedundantFeatureDisable;

    private static final String SYSTEM_GROUP_NOT_FOUND = "System Group with ID '%s' does not exist.";
    /**
     * Group type name to number of cached groups of that type, rebuilt by
     * loadSystemGroupTypeCount.
     */
    private static final Map<String, Integer> SYSTEM_GROUP_TYPE_MAP = new ConcurrentHashMap<>();
    @Override
    public int getSystemGroupTypeCount(String type) {
        // The map only ever holds "active-active" and "active-passive", filled by
        // loadSystemGroupTypeCount. While it is empty, and for any other type, 0 is returned.
        if (SYSTEM_GROUP_TYPE_MAP != null && !SYSTEM_GROUP_TYPE_MAP.isEmpty()) {
            return SYSTEM_GROUP_TYPE_MAP.getOrDefault(type, 0);
        }
        return 0;
    }

    @Override
    public Map<String,CacheData> getSystemGroupCache(){
        // Returns the live static map itself, so callers see and can change the shared entries.
        return SYSTEM_GROUP_CACHE;
    }
    /**
     * With true, every stored group is revalidated, saved when updated and announced; with false,
     * the store is only read into the cache, and only when the cache is empty. Either way the type
     * counts are recomputed in the finally block, even when loading throws.
     */
    @Override
    public void refreshCache(Boolean shouldProcessSystemGroups) {
        LOG.info("Refreshing system-group cache started, isStartup {}", shouldProcessSystemGroups);
        Instant startTime = Instant.now();
        try {
            synchronized (GlobalLock.GLOBAL_LOCK) {
                // A false flag on a non-empty cache skips the reload entirely, so repeated calls
                // from readers leave existing entries in place.
                if (shouldProcessSystemGroups || SYSTEM_GROUP_CACHE.isEmpty()) {
                    // Clearing first drops entries for groups no longer in the store; other
                    // writers that take the same lock cannot interleave with the refill.
                    clearSystemGroupCache();
                    List<ISystemGroupConfig> systemGroups = systemGroupService.getAll("1");
                    for (ISystemGroupConfig systemGroup : systemGroups) {
                        if (shouldProcessSystemGroups) {
                            processSystemGroup(systemGroup);
                        } else {
                            refreshCache(systemGroup);
                        }
                    }
                }
            }
        } finally {
            // this call is for All systems
            loadSystemGroupTypeCount();
            LOG.info("System-group cache refereshed in {} ms", Duration.between(startTime, Instant.now()).toMillis());
        }
    }

    @Override
    public void clearSystemGroupCache() {
        SYSTEM_GROUP_CACHE.clear();
        REGISTERED_SYSTEM_GROUP_OFFENDERS.clear();
        LOG.info("Clearing systemGroup cache");
    }

    private void processSystemGroup(ISystemGroupConfig systemGroup) {
            // A group with fewer than MIN_SYSTEMS_IN_GROUP systems is deleted from the store and
            // from the cache. A null group, or a group without an id, is ignored.
            if (systemGroup != null && !ObjectUtils.isEmpty(systemGroup.getSystems()) && systemGroup.getSystems().size() >= MIN_SYSTEMS_IN_GROUP) {
                processSystems(systemGroup);
            } else if (systemGroup != null && systemGroup.getSystemGroupId() != null) {
                systemGroupService.delete("1", systemGroup.getSystemGroupId());
                // Only the map entry is removed here; member systems are not unlinked from the
                // group the way deleteGroup unlinks them.
                SYSTEM_GROUP_CACHE.remove(systemGroup.getSystemGroupId());
            }
    }

    /**
     * Statistics are computed on the current member set before saving, so the persisted group
     * carries them; the cache is then refreshed with the instance save returned, which is the
     * store's result when the group was updated and the argument otherwise; listeners are told
     * last, once the new entry is in the map.
     */
    private void processSystems(ISystemGroupConfig systemGroup) {
        synchronized (GlobalLock.GLOBAL_LOCK) {
            determineCommonStatistics(systemGroup);
            systemGroup = this.save(systemGroup);
            refreshCache(systemGroup);
            notifierService.notifiySystemGroupConfigurationChanges(systemGroup.getFacilityId(),systemGroup.getSystemGroupId());
        }
    }

    /**
     * Links each system and the group both ways. A system id that cannot be resolved is logged and
     * skipped, and the group is still cached. The cast below requires the Hibernate SystemGroup
     * implementation. Systems that the cached group held and this one no longer does are unlinked
     * from it, the way deleteGroup unlinks all of them.
     */
    public void refreshCache(ISystemGroupConfig systemGroup){
        // Entry cached before this call, if any; its member ids are compared with the new group so
        // that dropped systems stop pointing at it. Example: cached members {A,B,C} and new
        // members {A,B} unlink C, then the second loop links A and B again.
        CacheData previous = SYSTEM_GROUP_CACHE.get(systemGroup.getSystemGroupId());
        for (String systemId : previous != null ? previous.getSystemGroup().getSystems() : Collections.<String>emptySet()) {
            try {
                if (!systemGroup.getSystems().contains(systemId)) {
                    systemConfigCache.getSystemById("1", systemId).remove(systemGroup);
                }
            } catch (BaseException e) {
                LOG.error("the system group {} contained none existing system configuration with id {}", systemGroup, systemId);
                LOG.debug(e.getMessage(), e);
            }
        }
        for (String systemId : systemGroup.getSystems()) {
            try {
                ISystemConfig systemConfig = systemConfigCache.getSystemById("1", systemId);
                systemConfig.add(systemGroup);
                systemGroup.add(systemConfig);
            } catch (BaseException e){
                LOG.error("the system group {} contains none existing system configuration with id {}", systemGroup, systemId);
                LOG.debug(e.getMessage(), e);
            }
        }

        //Property to disable redundant feature
        SystemGroup groupEntity = (SystemGroup) systemGroup;
        if(isRedundantFeatureDisable){
            groupEntity.setDuplicateCheck(false);
        }

        // The new entry starts with an empty locale map, so DTOs are converted again on the first
        // request for each locale.
        CacheData data = new CacheData(systemGroup);
        synchronized (GlobalLock.GLOBAL_LOCK) {
            // The replaced entry's DTOs are cleared as well, so a caller still holding that old
            // entry converts again from its own group instead of reusing earlier DTOs.
            if(SYSTEM_GROUP_CACHE.get(systemGroup.getSystemGroupId())!=null) {
                SYSTEM_GROUP_CACHE.get(systemGroup.getSystemGroupId()).uiMap.clear();
            }
            SYSTEM_GROUP_CACHE.put(systemGroup.getSystemGroupId(), data);
        }
    }

    /**
     * Only groups flagged as updated reach the store; otherwise the same instance comes back
     * unchanged.
     */
    private ISystemGroupConfig save(ISystemGroupConfig systemGroup) {
        if (systemGroup.isUpdated()) {
            return systemGroupService.save(systemGroup);
        }
        return systemGroup;
    }

    private void saveAll(List<ISystemGroupConfig> systemGroups) {
            systemGroupService.saveAll(systemGroups);
    }


    @Override
    public List<ISystemGroup> getAllSystemGroups() {
        // An empty cache is filled from the store without revalidating or saving the groups.
        if (SYSTEM_GROUP_CACHE.isEmpty()) {
            refreshCache(false);
        }
        List<ISystemGroup> systemGroupList = (SYSTEM_GROUP_CACHE.values() != null) ? SYSTEM_GROUP_CACHE.values().stream().map(CacheData::getSystemGroup).collect(Collectors.toList()) : Collections.emptyList();
        if(!systemGroupList.isEmpty()) {
            systemGroupList.forEach(group ->{
                // Keyed by system name, so two members with the same name keep only the later one;
                // members whose configuration has no type, or whose lookup throws, are left out.
                Map<String, GroupSystemInfoDTO> systemNameTypeMap = new HashMap<>();
                for (String systemId : group.getSystems()) {
                    try {
                        GroupSystemInfoDTO groupSystemInfo = new GroupSystemInfoDTO();
                        ISystemConfig systemInfo = systemConfigCache.getSystemById("1", systemId);
                        if(systemInfo != null && systemInfo.getSystemType() != null) {
                            groupSystemInfo.setSystemId(systemId);
                            groupSystemInfo.setSystemType(systemInfo.getSystemType());
                            systemNameTypeMap.put(systemInfo.getSystemName(), groupSystemInfo);
                        }
                    } catch (BaseException e){
                        LOG.error("Getting error when try to fetch system info: {}",e.getMessage());
                    }
                }
                // Written onto the cached group object itself, so every other reader of that entry
                // sees this name-to-type map.
                group.setSystemType(systemNameTypeMap);
            });
        }
        return systemGroupList;
    }

    @Override
    public List<SystemGroupDTO> getAllSystemGroupDtos(String locale) {
        if (SYSTEM_GROUP_CACHE.isEmpty()) {
            LOG.info("getAllSystemGroupDtos(): Sytem-Group Cache is emtpy, going to refresh Cache");
            refreshCache(Boolean.FALSE);
        }
            Set<String> disableGroupList = systemService.getDisableGroupList();
            return SYSTEM_GROUP_CACHE.values().stream().map(cache -> {
                SystemGroupDTO systemGroupDTO = cache.getSystemGroup(locale);
                // A null list leaves each DTO's disabled flag as the convertor produced it;
                // otherwise the flag follows whether the group id is in the list.
                if(disableGroupList != null ){
                    if(disableGroupList.contains(systemGroupDTO.getSystemGroupId()) ){
                        systemGroupDTO.setDisabled(true);
                    }else{
                        systemGroupDTO.setDisabled(false);
                    }
                }
                // The DTO here is the one stored in the entry's locale map, so the date rewrite
                // changes the cached object too.
                parseDateOfSystemGroup(systemGroupDTO,locale);
                return systemGroupDTO;
            }).collect(Collectors.toList());
    }
    /**
     * Each date is rebuilt by the convertor utility from its own getDate() value in the requested
     * locale; a null date stays null.
     */
    private void parseDateOfSystemGroup(SystemGroupDTO systemGroupDTO,String locale) {
    	if(systemGroupDTO.getDateAdded() != null) {
    		systemGroupDTO.setDateAdded(utility.createDateDTO(new Date(systemGroupDTO.getDateAdded().getDate()), true, false, locale));
    	}
    	if(systemGroupDTO.getDateModified() != null) {
    		systemGroupDTO.setDateModified(utility.createDateDTO(new Date(systemGroupDTO.getDateModified().getDate()), true, false, locale));
    	}
    	
    }
    @Override
    public ISystemGroupConfig getSystemGroup(String systemGroupId) {
        // An empty id returns null without touching the store; otherwise a miss is loaded first,
        // and a group still absent afterwards, for example one deleted as undersized, gives null.
        if (!StringUtils.isEmpty(systemGroupId)) {
            loadSystemGroup(systemGroupId);
            CacheData data = SYSTEM_GROUP_CACHE.get(systemGroupId);
            if(data != null){
                return data.getSystemGroup();
            }
            else{
                return null;
            }
        }
        return null;
    }

    /**
     * Like the single-argument overload, an unknown group gives null.
     */
    @Override
    public SystemGroupDTO getSystemGroup(String systemGroupId, String locale) {
            loadSystemGroup(systemGroupId);
            CacheData data = SYSTEM_GROUP_CACHE.get(systemGroupId);
            return data != null ? data.getSystemGroup(locale) : null;
    }

    public void refreshSystemGroupConfig(String systemGroupId){
        // Both removals must come first, because loadSystemGroup skips ids that are cached or in
        // the offender set. The store's current copy then goes through processSystemGroup, so an
        // undersized group is deleted rather than reloaded.
        SYSTEM_GROUP_CACHE.remove(systemGroupId);
        REGISTERED_SYSTEM_GROUP_OFFENDERS.remove(systemGroupId);
        loadSystemGroup(systemGroupId);
    }

    @Override
    public void saveSystemGroup(ISystemGroup baseSystemGroup) throws BaseException {
        // Requires an ISystemGroupConfig instance; the cast throws ClassCastException otherwise.
        processSystemGroup((ISystemGroupConfig)baseSystemGroup);
    }

    @Override
    public void saveAllSystemGroup(List<ISystemGroup> systemGroups) throws BaseException {
        processAllSystemGroups(systemGroups);
    }

    /**
     * Batch counterpart of processSystemGroup: valid groups get their statistics and are written
     * in one saveAll call, whether or not they are flagged as updated. Unlike the single path, the
     * cache is not refreshed, no notification is sent, and undersized groups are deleted only from
     * the store.
     */
    private void processAllSystemGroups(List<ISystemGroup> systemGroups) {
        List<ISystemGroupConfig> groupConfig = new ArrayList<>();
        for(ISystemGroup iSystemGroup : systemGroups) {
            if(iSystemGroup != null && !ObjectUtils.isEmpty(iSystemGroup.getSystems()) &&
                    iSystemGroup.getSystems().size() >= MIN_SYSTEMS_IN_GROUP){
                determineCommonStatistics((ISystemGroupConfig)iSystemGroup);
                groupConfig.add((ISystemGroupConfig)iSystemGroup);
            } else if (iSystemGroup != null && iSystemGroup.getSystemGroupId() != null) {
                systemGroupService.delete("1", iSystemGroup.getSystemGroupId());
            }
        }
        if(!groupConfig.isEmpty()) {
            this.saveAll(groupConfig);
        }
    }

    @Override
    public void deleteGroup(String facilityId,String systemGroupId) throws BaseException {
        // Only cached groups can be deleted; an id missing from the map throws
        // SystemGroupNotExistException even if the store still holds it.
        CacheData data = SYSTEM_GROUP_CACHE.get(systemGroupId);
        if(data!=null && data.getSystemGroup() != null){
            for (String systemId : data.getSystemGroup().getSystems()) {
                try {
                    // Unlinking uses the caller's facility id, and a system that cannot be found
                    // is logged and skipped so the remaining systems are still unlinked.
                    ISystemConfig systemConfig = systemConfigCache.getSystemById(facilityId,systemId);
                    systemConfig.remove(data.getSystemGroup());
                } catch (BaseException e) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("systemgroup {} to delete contains none existing system id {}", data.getSystemGroup(), systemId);
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(e.getMessage(), e);
                    }
                }
            }
            // Counts are cleared and rebuilt inside the lock after the entry is removed, so the
            // deleted group is no longer counted.
            synchronized (GlobalLock.GLOBAL_LOCK) {
                SYSTEM_GROUP_TYPE_MAP.clear();
                systemGroupService.delete(facilityId, systemGroupId);
                SYSTEM_GROUP_CACHE.remove(systemGroupId);
                notifierService.notifySystemGroupDelete(facilityId,systemGroupId);
                // this call is for Active -Active and Active- Passive system
                loadSystemGroupTypeCount();
            }
        }
        else{
            throw new SystemGroupNotExistException(String.format(SYSTEM_GROUP_NOT_FOUND, systemGroupId));
        }
    }

    /**
     * Loads a single group on a cache miss. The type counts are cleared on entry and rebuilt only
     * in the branch that reads the store.
     */
    private void loadSystemGroup(String systemGroupId) {
        SYSTEM_GROUP_TYPE_MAP.clear();
        if(!StringUtils.isEmpty(systemGroupId) && !SYSTEM_GROUP_CACHE.containsKey(systemGroupId) && !REGISTERED_SYSTEM_GROUP_OFFENDERS.contains(systemGroupId)){
            synchronized (GlobalLock.GLOBAL_LOCK) {
                // Under the lock the store copy is validated and cached through
                // processSystemGroup; an id the store no longer has is announced as deleted
                // instead.
                ISystemGroupConfig systemGroup = systemGroupService.getById("1",systemGroupId);
                if(systemGroup != null) {
                    processSystemGroup(systemGroup);
                    notifierService.notifiySystemGroupConfigurationChanges("1", systemGroupId);
                }
                else {
                    notifierService.notifySystemGroupDelete("1", systemGroupId);
                }
            }
            // this call is for Active -Active and Active- Passive system
            loadSystemGroupTypeCount();
        }
    }

    /**
     * Example: cached types "Active-Active", "active-passive", "active-active" and "CONVENTIONAL"
     * give active-active 2 and active-passive 1; other and null types are not counted, but both
     * keys are always stored, even at 0. An empty cache leaves the map empty, so
     * getSystemGroupTypeCount returns 0.
     */
    private void loadSystemGroupTypeCount() {
        SYSTEM_GROUP_TYPE_MAP.clear();
        if(SYSTEM_GROUP_CACHE.size()>0) {
            int activeActiveCount=0, activePassiveCount=0;
            for (Map.Entry<String, CacheData> entry : SYSTEM_GROUP_CACHE.entrySet()) {
                CacheData val = entry.getValue();
            if(val.getSystemGroup()!=null && val.getSystemGroup().getGroupType()!=null) {
                if (val.getSystemGroup().getGroupType().equalsIgnoreCase("active-active")) {
                    activeActiveCount++;
                }
                else if (val.getSystemGroup().getGroupType().equalsIgnoreCase("active-passive")) {
                    activePassiveCount++;
                }
                }
            }
            SYSTEM_GROUP_TYPE_MAP.put("active-active", activeActiveCount);
            SYSTEM_GROUP_TYPE_MAP.put("active-passive", activePassiveCount);
        }
    }

    @Override
    public boolean isNameExist(String systemGroupName) {
        // Case-insensitive match over cached groups only; no reload is attempted when the cache is
        // empty.
        return SYSTEM_GROUP_CACHE.values().stream().
                anyMatch(data -> data.getSystemGroup().getSystemGroupName().equalsIgnoreCase(systemGroupName));
    }

    @Override
    public ISystemGroupConfig getSystemGroupByName(String systemGroupName) {
        // ConcurrentHashMap iteration order is unspecified, so when cached names differ only in
        // case, which group is returned is not fixed.
        CacheData groupData = SYSTEM_GROUP_CACHE.values().stream()
                .filter(data -> data.getSystemGroup().getSystemGroupName().equalsIgnoreCase
                        (systemGroupName)).findFirst().orElse(null);
        return groupData != null ? groupData.getSystemGroup() : null;
    }

    @Override
    public Set<String> getSystemNamesByGroupName(String systemGroupName) {
        CacheData groupData = SYSTEM_GROUP_CACHE.values().stream().filter(data ->
                data.getSystemGroup().getSystemGroupName().equalsIgnoreCase(systemGroupName)).findFirst().orElse(null);
        // Names come from the group's member entities, which determineCommonStatistics and
        // refreshCache fill; no match gives an empty set.
        HashSet<String> result = new HashSet<>();
        if(groupData != null){
            groupData.getSystemGroup().getSystemEntities().forEach(s ->{
                result.add(s.getSystemName());
            });
        }
        return result;
    }

    @Override
    public void updateSystemGroup(ISystemConfig systemConfig) throws BaseException {
        // Re-evaluates every group the changed system belongs to, using the store's copy of each
        // group.
        boolean updateSystemGroup = !ObjectUtils.isEmpty(systemConfig.getSystemGroups());
        if(updateSystemGroup) {
            // A copy: saving a group links it to the system again, which changes the system's set.
            Iterator<ISystemGroup> systemGroupItr = new ArrayList<ISystemGroup>(systemConfig.getSystemGroups()).iterator();
            while (systemGroupItr.hasNext()) {
                // Each group is read fresh from the store rather than the cache, and the changed
                // system is added before statistics are recomputed.
                ISystemGroupConfig systemGroupConfig = systemGroupService.getById("1", systemGroupItr.next().getSystemGroupId());
                // A group no longer in the store is skipped.
                if (systemGroupConfig == null) {
                    continue;
                }
                systemGroupConfig.add(systemConfig);
                determineCommonStatistics(systemGroupConfig);
                // When the members no longer share statistics, a conventional group shrinks or
                // goes away. Example: with 3 members this system is removed from the group and the
                // group from the system, and the other two are saved; with 2 members the whole
                // group is deleted.
                if (ObjectUtils.isEmpty(systemGroupConfig.getStatistics())) {
                    if (!StringUtils.isEmpty(systemGroupConfig.getSystemGroupId()) && systemGroupConfig.getGroupType().equalsIgnoreCase("CONVENTIONAL")) {
                        if (systemGroupConfig.getSystems().size() <= MIN_SYSTEMS_IN_GROUP) {
                            deleteGroup(systemGroupConfig.getFacilityId(), systemGroupConfig.getSystemGroupId());
                            // Stops at the first deleted group, so later groups in the copy are
                            // not processed in this call; deleteGroup also throws
                            // SystemGroupNotExistException when the group is not cached, which
                            // ends the loop as well.
                            break;
                        } else {
                            systemGroupConfig.removeSystem(systemConfig.getSystemId());
                            systemConfig.remove(systemGroupConfig);
                        }
                    }
                }
                // Goes through processSystemGroup, so the group is saved, re-cached and announced,
                // or deleted if it fell below the minimum.
                this.saveSystemGroup(systemGroupConfig);
            }
        }
    }

    /**
     * Member entities are rebuilt from scratch from the current id list; ids that cannot be
     * resolved stay in the id list but get no entity before SystemGroupUtil computes the
     * statistics on the group.
     */
    private void determineCommonStatistics(ISystemGroupConfig systemGroup) {
        systemGroup.clearSystemEntities();
        for (String systemId : systemGroup.getSystems()) {
            try {
                ISystemConfig systemConfig = systemConfigCache.getSystemById("1", systemId);
                if(systemConfig != null) {
                    systemGroup.add(systemConfig);
                }else{
                    LOG.error("The system group {} has system id {} that cannot be found!", systemGroup, systemId);
                }
            } catch (BaseException e){
                LOG.error("the system group {} contains none existing system configuration with id {}", systemGroup, systemId);
                LOG.debug(e.getMessage(), e);
            }
        }
        SystemGroupUtil.determineCommonStatistics(systemGroup);
    }

    /**
     * Non-static so that save can reach the outer instance's convertor. Holds one group plus its
     * DTOs per locale, filled on demand.
     */
    private class CacheData  {
        private final ISystemGroupConfig systemGroup;
        private final Map<String, SystemGroupDTO> uiMap = new ConcurrentHashMap<>();
        CacheData(ISystemGroupConfig systemGroup) {
            this.systemGroup = systemGroup;
        }

        ISystemGroupConfig getSystemGroup() {
            return systemGroup;
        }

        SystemGroupDTO getSystemGroup(String localeStr) {
            // An empty or null locale falls back to en-US, so it shares a slot with explicit en-US
            // requests.
            localeStr = StringUtils.isEmpty(localeStr) ? DEFAULT_LOCALE : localeStr;
            // Double-checked: the unlocked read serves existing DTOs without locking, and the
            // second check under the lock stops a locale that another thread just converted from
            // being converted again.
            if (!exists(localeStr)) {
                synchronized (GlobalLock.GLOBAL_LOCK) {
                    if (!exists(localeStr)) {
                        save(systemGroup, localeStr);
                    }
                }
            }
            return uiMap.get(localeStr);
        }


        private Boolean  exists(String locale) {
            return locale != null && uiMap.get(locale) != null;
        }

        private void  save(ISystemGroupConfig systemGroupConfig, String locale) {
            String localeStr = !StringUtils.isEmpty(locale) ? locale : DEFAULT_LOCALE;
            uiMap.put(localeStr, SystemGroupConfigurationCache.this.convertor.convert(systemGroupConfig, localeStr));

        }
    }

    @Override
    public List<ISystemGroup> getSystemGroupBySystemId(String systemId) {
        // Scans cached entries only; a group not yet loaded is not found.
        return SYSTEM_GROUP_CACHE.values().stream().filter(cacheData ->
                cacheData.getSystemGroup().getSystems().contains(systemId)).map(cacheData -> cacheData.getSystemGroup()).collect(Collectors.toList());
    }

    @Override
    public SystemGroupDTO getSystemGroupDTO(String systemGroupId, String locale) {
        // Reads the cache directly, unlike getSystemGroup(id, locale), which loads a missing id
        // first; a miss returns null.
        CacheData data=SYSTEM_GROUP_CACHE.get(systemGroupId);
        if(!ObjectUtils.isEmpty(data)){
            return data.getSystemGroup(locale);
        }
        return null;
    }

    @Override
    public List<SystemGroupDTO> getAllGroupsDTO(String facilityId, boolean isDuplicateCheckOn,String locale) {
        if (SYSTEM_GROUP_CACHE.isEmpty()) {
            LOG.info("getAllSystemGroupDtos(): Sytem-Group Cache is emtpy, going to refresh Cache");
            refreshCache(false);
        }
        // Entries whose localized DTO has a duplicate-check flag different from isDuplicateCheckOn
        // are dropped; the second getSystemGroup call in map reuses the DTO the filter already
        // converted.
        return SYSTEM_GROUP_CACHE.values().stream()
                .filter(cacheData -> isDuplicateCheckOn == cacheData.getSystemGroup(locale).isDuplicateCheck())
                .map(cacheData -> {
                    SystemGroupDTO systemGroupDTO = cacheData.getSystemGroup(locale);
                    parseDateOfSystemGroup(systemGroupDTO,locale);
                    return systemGroupDTO;
                }
                )
                .collect(Collectors.toList());
    }
}

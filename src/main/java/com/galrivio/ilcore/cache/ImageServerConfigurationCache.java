/*
 * Keeps the image servers in memory, keyed by server id, each linked both ways with the system
 * configurations of the system cache, plus the media server data last reported for each server.
 * The first look-up, or any refresh, loads all servers through the common service; until then,
 * look-ups by system go to the database. Saves and updates write through the service first and
 * then cache the returned entity again, linking its systems anew.
 */
package com.galrivio.ilcore.cache;

import com.galrivio.ap.components.mediaserver.exception.MediaServerNotFoundException;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Caches the configured image (media) servers keyed by id, each with the cached configurations of
 * its systems attached, and the settings data last read from each server.
 */
@Component
public class ImageServerConfigurationCache implements IImageServerConfigurationCache {

    private static final Logger LOG = LoggerFactory.getLogger(ImageServerConfigurationCache.class);

    /** Image servers carry no facility; their systems belong to facility "1". */
    private static final String DEFAULT_FACILITY = "1";

    /**
     * Message of the MediaServerNotFoundException that is thrown when the service returns no
     * entity for a save or an update.
     */
    private static final String IS_NOT_FOUND = "mediaServerNotFound";

    /**
     * The server objects are shared with callers and with the linked system configurations, so a
     * change to a returned server shows in the cache.
     */
    private final Map<String, IImageServer> imageServers = new ConcurrentHashMap<>();

    /**
     * Filled only by updateSettingData; the entries of servers that disappear are dropped on
     * refresh and on delete.
     */
    private final Map<String, MediaServerData> settingData = new ConcurrentHashMap<>();

    /** False until the first load: until then system look-ups go to the database. */
    private volatile boolean loaded;

    @Autowired
    private IImageServerCommonService service;

    /**
     * Injected as a lazy proxy, which is resolved when a system is first looked up or refreshed.
     */
    @Autowired
    @Lazy
    private ISystemConfigurationCache systemConfigCache;

    /**
     * The servers are read and linked with their systems first; the cache is then replaced in one
     * step. Settings data of servers that are no longer configured is dropped.
     */
    @Override
    public void refreshCache(boolean isStartup) {
        List<IImageServer> stored = service.getAll();
        Map<String, IImageServer> servers = new HashMap<>();
        if (stored != null) {
            // Linking is done into a local map outside the lock, so an exception here leaves the
            // cache unchanged; when server ids repeat, the later server wins.
            stored.stream().filter(Objects::nonNull).forEach(server -> {
                attachSystems(server);
                servers.put(server.getImageServerId(), server);
            });
        }
        synchronized (imageServers) {
            imageServers.clear();
            imageServers.putAll(servers);
            // For example, setting data for A and B with servers A and C leaves only the data of
            // A.
            settingData.keySet().retainAll(servers.keySet());
            loaded = true;
        }
        LOG.info("Image server cache {} with {} image servers", isStartup ? "loaded at start" : "reloaded", servers.size());
    }

    @Override
    public Set<IImageServer> getAllImageServers() {
        ensureLoaded();
        // A new set of the current values: adding to it or removing from it leaves the cache as it
        // is.
        return new HashSet<>(imageServers.values());
    }

    @Override
    public IImageServer getImageServerById(String imageServerId) {
        // An empty id returns null without starting the first load.
        if (StringUtils.isEmpty(imageServerId)) {
            return null;
        }
        ensureLoaded();
        return imageServers.get(imageServerId);
    }

    /**
     * Before the first load the server is read from the database, so that systems loaded earlier
     * at start keep their image server.
     */
    @Override
    public IImageServer getImageServerBySystemId(String facilityId, String systemId) throws BaseException {
        if (StringUtils.isEmpty(systemId)) {
            throw new ParameterValidationException("System Id is null/empty : " + systemId);
        }
        // This look-up never starts a load; before the first load, it asks the database instead.
        if (!loaded) {
            return service.getBySystemId(systemId);
        }
        // A linear scan over all servers; if two servers list the system, whichever the map yields
        // first is returned.
        return imageServers.values().stream()
                .filter(server -> server.getSystemIds() != null && server.getSystemIds().contains(systemId))
                .findFirst().orElse(null);
    }

    @Override
    public MediaServerData getSettingData(String imageServerId) {
        return StringUtils.isEmpty(imageServerId) ? null : settingData.get(imageServerId);
    }

    /**
     * Id, name and IP missing from the data are taken from the server.
     */
    @Override
    public void updateSettingData(IImageServer imageServer, MediaServerData data) {
        if (imageServer == null || data == null || imageServer.getImageServerId() == null) {
            return;
        }
        // The passed data object itself is completed and stored, so the caller's object changes
        // too.
        if (StringUtils.isEmpty(data.getMsId())) {
            data.setMsId(imageServer.getImageServerId());
        }
        if (StringUtils.isEmpty(data.getMsName())) {
            data.setMsName(imageServer.getName());
        }
        if (StringUtils.isEmpty(data.getMsIpAddress())) {
            data.setMsIpAddress(imageServer.getIp());
        }
        settingData.put(imageServer.getImageServerId(), data);
    }

    @Override
    public void updateImageServerToSync(ImageServerDTO imageServer) {
        IImageServer stored = service.update(imageServer);
        // Unlike updateImageServer, an unknown server is only logged here and not thrown.
        if (stored == null) {
            LOG.warn("Image server {} to sync is not configured", imageServer.getId());
            return;
        }
        put(stored);
    }

    @Override
    public void saveImportImageServers(List<ImageServerDTO> imageServers) {
        if (imageServers == null || imageServers.isEmpty()) {
            return;
        }
        // After saving, the whole cache is reloaded instead of adding each server, which also
        // marks the cache as loaded.
        service.saveAll(imageServers);
        refreshCache(false);
    }

    /**
     * A DTO without id is inserted, one with an id is updated. With validateSystems the cached
     * systems of the server are reloaded so they show the stored assignment.
     *
     * @throws MediaServerNotFoundException when the server to update is not configured
     */
    @Override
    public void saveImageServer(ImageServerDTO imageServer, boolean validateSystems) {
        IImageServer stored = StringUtils.isEmpty(imageServer.getId()) ? service.save(imageServer) : service.update(imageServer);
        if (stored == null) {
            throw new MediaServerNotFoundException(IS_NOT_FOUND);
        }
        // The stored id is copied back, so after an insert the caller's DTO carries the new id.
        imageServer.setId(stored.getImageServerId());
        if (validateSystems && stored.getSystemIds() != null) {
            for (String systemId : stored.getSystemIds()) {
                // A system that cannot be reloaded is logged and the loop goes on; the server is
                // cached in any case.
                try {
                    systemConfigCache.refreshSystemConfig(DEFAULT_FACILITY, systemId, true);
                } catch (BaseException e) {
                    LOG.warn("System {} of image server {} could not be reloaded: {}", systemId, stored.getName(), e.getMessage());
                }
            }
        }
        // This runs after the reloads, so attachSystems links the systems as the system cache
        // holds them now.
        put(stored);
    }

    /**
     * @throws MediaServerNotFoundException when the server is not configured
     */
    @Override
    public void updateImageServer(ImageServerDTO imageServer, List<String> removedSystems) {
        IImageServer stored = service.update(imageServer);
        if (stored == null) {
            throw new MediaServerNotFoundException(IS_NOT_FOUND);
        }
        if (removedSystems != null && stored.getSystemIds() != null) {
            // Only the cached id list loses the removed systems, after the service update has
            // returned; this needs a modifiable list.
            stored.getSystemIds().removeAll(removedSystems);
        }
        put(stored);
    }

    @Override
    public void deleteImageServer(String facilityId, String imageServerId, List<String> systemIds) {
        // A null system list is passed on as an empty list.
        Boolean deleted = service.delete(imageServerId, systemIds != null ? systemIds : Collections.emptyList());
        imageServers.remove(imageServerId);
        settingData.remove(imageServerId);
        LOG.info("Image server {} deleted: {}", imageServerId, deleted);
    }

    @Override
    public void deleteSystemFromImageServer(String facilityId, String systemId) {
        // Only the cached servers change, in both their id lists and their linked systems.
        imageServers.values().forEach(server -> {
            if (server.getSystemIds() != null) {
                server.getSystemIds().remove(systemId);
            }
            if (server.getSystems() != null) {
                server.getSystems().removeIf(system -> systemId.equals(system.getSystemId()));
            }
        });
    }

    @Override
    public List<IImageServer> getExportMSList(List<String> imageServerIds) {
        List<IImageServer> result = new ArrayList<>();
        if (imageServerIds != null) {
            // An unknown id adds null, so the result keeps the length and order of the input; the
            // first look-up may start a load.
            imageServerIds.forEach(id -> result.add(getImageServerById(id)));
        }
        return result;
    }

    private void ensureLoaded() {
        // Two threads that arrive here before the first load may both run a full refresh.
        if (!loaded) {
            refreshCache(false);
        }
    }

    private void put(IImageServer server) {
        attachSystems(server);
        imageServers.put(server.getImageServerId(), server);
    }

    /**
     * Links the server with the cached configurations of its systems, both ways. A system that is
     * not configured is logged and skipped.
     */
    private void attachSystems(IImageServer server) {
        // For example, ids [S1, S2] with only S1 in the system cache link S1 to the server and the
        // server to S1, and S2 is left out.
        if (server.getSystemIds() == null) {
            return;
        }
        for (String systemId : server.getSystemIds()) {
            try {
                ISystemConfig system = systemConfigCache.getSystemById(DEFAULT_FACILITY, systemId);
                if (system != null) {
                    server.addSystem(system);
                    system.add(server);
                }
            } catch (BaseException e) {
                LOG.warn("Image server {} has the unknown system {}: {}", server.getName(), systemId, e.getMessage());
                LOG.debug(e.getMessage(), e);
            }
        }
    }
}

/*
 * Keeps the image server cache current with each media server's health. A single daemon thread
 * runs pollAll at a fixed delay, pollAll walks the servers held in the cache, and poll asks each
 * server for its settings through the settings service. A reachable server that returns settings
 * is handed to the image server service to sync. A server without settings, or one that cannot be
 * reached, only has its status and version written to the cache. startPollingImageServer and stop
 * share the executor field under the object's lock, so one scheduler exists until stop clears it.
 */
package com.galrivio.ilcore.service.media;

import com.galrivio.as.models.common.v1.enums.HealthState;
import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.IImageServerService;
import com.galrivio.ilcore.service.image.IImageServerSettingsService;
import com.galrivio.ilcore.util.convertor.ImageServerConverter;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Asks every configured media server for its settings over HTTP at a fixed delay
 * ("media.server.poll.interval", milliseconds) on one background thread, and records the outcome in
 * the image server cache: OK with the reported version and settings, WARNING when the server runs
 * without a configuration, DISCONNECTED when it cannot be reached.
 */
@Component
public class MediaServerPoller implements IMediaServerPoller {

    private static final Logger LOG = LoggerFactory.getLogger(MediaServerPoller.class);

    /**
     * Version recorded when the server gave no settings or an empty version string.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Delay in milliseconds between the end of one pass and the start of the next; defaults to
     * 60000.
     */
    @Value("${media.server.poll.interval:60000}")
    private long pollInterval;

    @Autowired
    private IImageServerConfigurationCache imageServersCache;

    @Autowired
    private IImageServerSettingsService settingsService;

    @Autowired
    private ImageServerConverter converter;

    /**
     * Lazy injection gives a proxy that resolves the bean on its first call, which is the first
     * sync of a server that returned settings.
     */
    @Autowired
    @Lazy
    private IImageServerService imageServerService;

    private ScheduledExecutorService executor;

    @Override
    public synchronized void startPollingImageServer() {
        // A non-null executor means polling already runs, so a second call adds neither a second
        // schedule nor a second thread.
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "media-server-poller");
            // Daemon thread, so the poller never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
        // The first pass runs at once (initial delay 0). The delay is clamped to at least 1000 ms,
        // so a configured 200 becomes 1000 while 60000 stays 60000. With a fixed delay, passes
        // never overlap.
        executor.scheduleWithFixedDelay(this::pollAll, 0, Math.max(pollInterval, 1000L), TimeUnit.MILLISECONDS);
        LOG.info("Media server polling started, every {} ms", pollInterval);
    }

    /**
     * Stops polling when the context closes.
     */
    @PreDestroy
    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the field lets a later startPollingImageServer call create a new scheduler.
            executor = null;
        }
    }

    /**
     * Polls all configured media servers once; one failing server does not stop the others.
     */
    void pollAll() {
        Set<IImageServer> servers = imageServersCache.getAllImageServers();
        if (servers == null) {
            return;
        }
        for (IImageServer server : servers) {
            try {
                // The executor gives no further runs to a scheduled task that throws, so each
                // server's failure is caught here to keep both the schedule and the rest of this
                // loop going.
                poll(server);
            } catch (RuntimeException e) {
                LOG.error("Polling media server {} failed: {}", server.getName(), e.getMessage());
                LOG.trace(e.getMessage(), e);
            }
        }
    }

    private void poll(IImageServer server) {
        ImageServerDTO imageServer = converter.convert(server, "en_US");
        MediaServerData msd = new MediaServerData();
        msd.setMsId(server.getImageServerId());
        msd.setMsName(server.getName());
        msd.setMsIpAddress(server.getIp());
        msd.setPort(imageServer.getHttpPort());

        MediaServerSettingsDTO settings = null;
        HealthState status;
        try {
            // Null settings mean the server answered without a configuration (WARNING). Any
            // runtime exception means it could not be reached (DISCONNECTED), and settings stay
            // null.
            settings = settingsService.getConfiguration(imageServer);
            status = settings == null ? HealthState.WARNING : HealthState.OK;
        } catch (RuntimeException e) {
            LOG.debug("Media server {} is not reachable: {}", server.getName(), e.getMessage());
            status = HealthState.DISCONNECTED;
        }
        msd.setStatus(status);
        // Example: settings with an empty version and a server that is down both record UNKNOWN.
        msd.setMsVersion(settings != null && !StringUtils.isEmpty(settings.getVersion()) ? settings.getVersion() : UNKNOWN);
        // Only servers that returned settings go through the full sync; the others just get their
        // status and version recorded in the cache.
        if (settings != null) {
            msd.setSettings(settings);
            imageServerService.syncImageServer(msd);
        } else {
            imageServersCache.updateSettingData(server, msd);
        }
    }
}

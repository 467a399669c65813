/*
 * Pushes cache-refresh and cache-delete requests to other services over REST whenever
 * configuration or licence data changes. Subscriber URLs come from service properties after
 * injection. Each notify method queues one PUT or DELETE task per subscriber on a shared thread
 * pool, so callers return before the requests complete and never see their failures.
 */
package com.galrivio.ilcore.service;

import com.galrivio.il.commons.util.URLUtils;
import com.galrivio.ilcore.config.IServicesProperties;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;

@Service
public class NotifierService implements INotifierService {

    public static final Logger LOG = LoggerFactory.getLogger(NotifierService.class);

    @Autowired
    private IServicesProperties config;

    @Autowired
    private RestOperations restOperations;

    /**
     * Sets of base URLs per notification kind; a HashSet collapses them to one entry if the AAP
     * and DACQ URLs are equal.
     */
    private Set<String> facilityConfigurationSubscribers = new HashSet<>();
    private Set<String> systemConfigurationSubscribers = new HashSet<>();
    private Set<String> systemGroupConfigurationSubscribers = new HashSet<>();
    private Set<String> licenseSubscribers = new HashSet<>();


    /**
     * Cached pool: each queued request runs on a reused or new thread, with no upper bound on
     * threads.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private static final String API_V1_PATH = "/fa/api/v1";

    /**
     * Runs after injection because it reads the configured URLs; licence refreshes go only to the
     * DACQ service.
     */
    @PostConstruct
    public void init() {
        facilityConfigurationSubscribers.addAll(Arrays.asList(new String[]{config.getAapUrl(), config.getDacqUrl()}));
        systemConfigurationSubscribers.addAll(Arrays.asList(new String[]{config.getAapUrl(), config.getDacqUrl()}));
        systemGroupConfigurationSubscribers.addAll(Arrays.asList(new String[]{config.getAapUrl(), config.getDacqUrl()}));
        licenseSubscribers.addAll(Arrays.asList(new String[]{config.getDacqUrl()}));
    }

    @Override
    public void notifyFacilityConfigurationChange() {
        LOG.debug("Start Facility Configuration change notification.");

        facilityConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/facility");
            });
        });

        // Logged once the tasks are queued, not when the requests finish.
        LOG.debug("Finished Facility Configuration change notification.");
    }

    @Override
    public void notifySystemConfigurationChanges() {
        LOG.info("************ Start notification to refresh all system configurations.************");
        systemConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/system");
            });
        });
        LOG.debug("Finished notification to refresh all system configurations.");
    }


    @Override
    public void notifySystemDelete(String facilityId, String systemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting notification to delete system {} .", systemId);
        }
        systemConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendDelete(url + API_V1_PATH + "/cache/system/" + systemId);
            });
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("Finished notification to delete system {} .", systemId);
        }
    }

    @Override
    public void notifiySystemConfigurationChanges(String facilityId, String systemId) {
        if (LOG.isInfoEnabled()) {
            LOG.info("************* Starting notification to update system {} .", systemId);
        }
        systemConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/system/" + systemId);
            });
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("Finished notification to update system {} .", systemId);
        }
    }

    @Override
    public void notifySystemGroupConfigurationChanges() {
        LOG.debug("Start notification to refresh all system group configurations.");
        systemGroupConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/system-group");
            });
        });
        LOG.debug("Finished notification to refresh all system group configurations.");
    }


    @Override
    public void notifySystemGroupDelete(String facilityId, String systemGroupId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting notification to delete system group {} .", systemGroupId);
        }
        systemGroupConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendDelete(url + API_V1_PATH + "/cache/system-group/" + systemGroupId);
            });
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("Finished notification to delete system group {} .", systemGroupId);
        }
    }

    @Override
    public void notifiySystemGroupConfigurationChanges(String facilityId, String systemGroupId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting notification to update system group {} .", systemGroupId);
        }
        systemGroupConfigurationSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/system-group/" + systemGroupId);
            });
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug("Finished notification to update system group {} .", systemGroupId);
        }
    }

    /**
     * Catches Throwable so a failed request only logs a warning and the pool thread survives.
     */
    private void sendPut(String url) {
        try {
            restOperations.put(URLUtils.generateURI(url), null);
        } catch (Throwable e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Failed to update the cache in the applicaton {} ", url);
            }
        }
    }

    /**
     * Catches Exception; any failure is logged with the target URL and otherwise ignored.
     */
    private void sendDelete(String url) {
        try {
            restOperations.delete(URLUtils.generateURI(url));
        } catch (Exception e) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Failed to send system deleted notification to {} ", url);
            }
        }
    }


    /**
     * Stops new tasks at bean destruction while letting already-queued requests finish.
     */
    @PreDestroy
    public void shutDown() {
        executor.shutdown();
    }

    @Override
    public void notifyControlBoxConfigurationChanges() {
        // Sent only to the DACQ service, not to a subscriber set.
        executor.execute(() -> sendPut(config.getDacqUrl() + API_V1_PATH + "/cache/controlbox"));
    }

    @Override
    public void notifyLicenseRefresh() {
        licenseSubscribers.forEach(url -> {
            executor.execute(() -> {
                sendPut(url + API_V1_PATH + "/cache/refreshLicense");
            });
        });
    }

    @Override
    public void notifyRDTPropertyChange() {
        LOG.debug("Start RDT Health Status change notification.");

        // Sent only to the AAP service.
        executor.execute(() -> sendPut(config.getAapUrl() + API_V1_PATH + "/cache/rdtProperty"));

        LOG.debug("Finished RDT Health Status change notification.");
    }
}

/*
 * Runs the service's start-up sequence from one method, init. It reloads the facility, control
 * box, system, image server and system group caches, migrates the license, and then sends
 * facility, system and system group change notifications. It then calls systemService.disable,
 * resets the hourly partition task for the listed tables and starts the media server poller.
 * License features decide whether the control box object cache is filled and whether the Panda
 * services start, and old influx data is deleted last. Every step runs on the caller's thread in
 * this fixed order, except the control box load, and a BaseException from any step stops the steps
 * after it.
 */
package com.galrivio.ilcore.service.starter;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.hibernate.partition.PartitionUtils;
import com.galrivio.ilcore.service.INotifierService;
import com.galrivio.ilcore.service.ISoftwareSettingsService;
import com.galrivio.ilcore.service.config.IControlBoxConfigurationCache;
import com.galrivio.ilcore.service.config.IControlBoxObjectCache;
import com.galrivio.ilcore.service.config.IFacilityConfigurationCache;
import com.galrivio.ilcore.service.config.IImageServerConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.service.config.ISystemConfigurationService;
import com.galrivio.ilcore.service.config.ISystemGroupConfigurationCache;
import com.galrivio.ilcore.service.media.IMediaServerPoller;
import com.galrivio.ilcore.service.panda.INotifyPandaService;
import com.galrivio.ilcore.service.panda.migration.PandaMigrationService;
import com.galrivio.ilcore.util.ILicenseProductUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class used to initialize systems.
 *
 */
@Component
public class ApplicationStarter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationStarter.class);
    // any new tables have to be added to this list
    private static final String[] HOURLY_PARTITIONED_TABLES =
            new String[] {"action_event", "all_severity_action_event", "intermediate_data", "last_message_sent_log"};
    @Autowired
    private ISystemConfigurationCache systemConfigCache;
    @Autowired
    private ISystemConfigurationService systemService;
    @Autowired
    private IFacilityConfigurationCache facilityConfigCache;
    @Autowired
    private ISystemGroupConfigurationCache systemGroupConfigCache;
    @Autowired
    private IImageServerConfigurationCache imageServersCache;
    @Autowired
    private IControlBoxConfigurationCache controlBoxConfigCache;
    @Autowired
    private IControlBoxObjectCache controlBoxObjectCache;
    @Autowired
    private ISoftwareSettingsService softwareSettingsService;
    @Autowired
    private ILicenseProductUtil licenseUtil;
    @Autowired
    private INotifierService notifierService;
    @Autowired
    private PartitionUtils partitionUtils;
    @Autowired
    private IMediaServerPoller mediaServerPoller;
    @Autowired
    INotifyPandaService notifyService;
    @Autowired
    PandaMigrationService pandaMigrationService;

    /**
     * Initialize the system.
     */
    public void init() throws BaseException {
        // All cache reloads come before the notifications below, so each notification is sent only
        // after every reload has run.
        facilityConfigCache.refreshCache(true);
        // Control box configuration is loaded with the fixed locale en_US, the same value as
        // Constants.DEFAULT_LOCALE.
        controlBoxConfigCache.refreshCache("en_US");
        softwareSettingsService.init();
        systemConfigCache.refreshCache(true);
        imageServersCache.refreshCache(true);
        // The system group cache is emptied before it is rebuilt, so entries that are no longer in
        // the source do not survive the refresh.
        systemGroupConfigCache.clearSystemGroupCache();
        systemGroupConfigCache.refreshCache(false);
        // The license is migrated before the hasFeature checks further down, so those checks read
        // the migrated license.
        licenseUtil.migrateLicense(false);
        // Notify facility, system and system group configuration changes in this order
        notifierService.notifyFacilityConfigurationChange();
        notifierService.notifySystemConfigurationChanges();
        notifierService.notifySystemGroupConfigurationChanges();

        // deactivate any systems left from before
        systemService.disable("1", "en_US");

        // keeping 30 days of hourly partitions available
        partitionUtils.resetTask(PartitionUtils.ParitionUnit.HOUR, 720, HOURLY_PARTITIONED_TABLES);
        // Start the media Server poller
        mediaServerPoller.startPollingImageServer();
        // If the license contains the Control Box feature, read all the control boxes and store in the map
        if (licenseUtil.hasFeature("CONTROL_BOX/ENABLED")) {
            // A limit of zero or less skips the load, even when the CONTROL_BOX/ENABLED feature is
            // present.
            int cbsAllowed = licenseUtil.getMaxControlBoxesFromLicense();
            if (cbsAllowed > 0) {
                // The load runs on its own thread, so init does not wait for it. An exception
                // thrown in run goes to that thread's uncaught exception handler, not to init's
                // caller.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        controlBoxObjectCache.updateControlBoxObjectCache();
                    }
                };
                t.start();
            }
        }

        //Start services for Panda
        if (licenseUtil.hasFeature("PANDA")) {
            // The Panda migration runs before the properties file is created.
            pandaMigrationService.init();
            notifyService.createPandaSystemPropertiesFile();
        }

        // Delete old influx data
        softwareSettingsService.deleteOldInfluxData();
    }
}

/*
 * Runs old InfluxDB data deletion once a day at midnight (cron second 0, minute 0, hour 0, every
 * day) and hands all the work to the software settings service held in its only field.
 */
package com.galrivio.ilcore.service.panda;

import com.galrivio.ilcore.service.ISoftwareSettingsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Panda Scheduler class to schedule
 */
@Component
public class PandaScheduler {

    /* SOFTWARE_SETTINGS - service */
    @Autowired
    ISoftwareSettingsService softwareSettingsService;
    
    /**
     * Schedule to delete Old data
     */
    @Scheduled(cron = "0 0 0 * * *")
    public void deleteOldInfluxData() {
        softwareSettingsService.deleteOldInfluxData();
    }
    
}

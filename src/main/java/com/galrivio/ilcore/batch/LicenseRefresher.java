/*
 * Re-checks the product license every day at midnight and turns the reporting application off or
 * on to match the result. If verification fails, reporting is stopped. If it succeeds, the license
 * is migrated and reporting is started again; a failed migration stops reporting and rethrows the
 * exception.
 */
package com.galrivio.ilcore.batch;

import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.LicenseValidationService;
import com.galrivio.ap.components.reporting.service.executor.IReportingApplication;
import com.galrivio.ilcore.util.ILicenseProductUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class LicenseRefresher {
     
    private static final Logger LOG = LoggerFactory.getLogger(LicenseRefresher.class);
    
    @Autowired
    private LicenseValidationService licenseValidationService;
    
    @Autowired
    private ILicenseProductUtil licenseUtil;
    
    @Autowired
    private IReportingApplication reportingApp;
 
    
    // Schedule this task to run at mid night every day  
    @Scheduled(cron = "0 0 0 * * SUN-SAT")
    public void refreshLicenseInfomation() throws LicenseValidationException {
        LOG.info("********* Refreshing License Infomation");
        
        boolean isLicenseDataValid = licenseValidationService.verifyLicense();
        if (isLicenseDataValid) {
	        try {
	        	licenseUtil.migrateLicense(false);
	        } catch (LicenseValidationException licExp) {
	        	LOG.error(licExp.getMessage());
	        	LOG.trace(licExp.getMessage(), licExp);
	        	// Reporting is stopped before the exception is rethrown, so it stays off until a
	        	// later run succeeds.
	        	reportingApp.stopApplication();
	        	throw licExp;
	        }
	        LOG.info("DONE Refreshing License Infomation");
	        // Runs after every successful nightly check, not only after an earlier stop.
	        reportingApp.startApplication();
        } else {
        	LOG.error("Error while verifying License Infomation");
        	reportingApp.stopApplication();
        }
    }
}

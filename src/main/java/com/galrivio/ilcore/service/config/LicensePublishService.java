/*
 * Registers itself with the license service as the post-processor when the bean starts. When
 * publishLicense finds a license instance whose noFile flag is false, it migrates the license and
 * starts reporting. It then pushes the trusted license to media servers and integrated app
 * servers, and notifies listeners of the refresh.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicensePostProcessor;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.reporting.service.executor.IReportingApplication;
import com.galrivio.ilcore.service.INotifierService;
import com.galrivio.ilcore.util.ILicenseProductUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicensePublishService implements ILicensePostProcessor {

	@Autowired
	private IProductMediaServerLicenseService mediaServerLicenseService;
	
	@Autowired
	private ILicenseProductUtil licenseUtil;

	@Autowired
	private ILicenseService licenseService;
	
	@Autowired
	private IReportingApplication reportingApp;
	
	@Autowired
	private IIntegratedAppService inegratAppService;
	
	@Autowired
	private INotifierService notifierService;	

	/**
	 * Runs after injection, so the license service holds this bean for its post-processing
	 * callback.
	 */
	@PostConstruct
	public void postConstruct() {
		licenseService.setPostProcessor(this);
	}

	public void publishLicense() throws LicenseValidationException {
		LicenseDTO licenseDto = licenseService.getLicenseInstance();
		if (licenseDto != null && licenseDto.getNoFile().equals(Boolean.FALSE)) {
			try {
				licenseUtil.migrateLicense(true);
				reportingApp.startApplication();
			} catch (LicenseValidationException e) {
				reportingApp.stopApplication();
				throw e;
			}
			reportingApp.startApplication();
			mediaServerLicenseService.applyTrustedLicenseToAllConfiguredServers("1");
			// Runs the per-host trusted license pass over every stored integrated app server.
			inegratAppService.applyTrustedLicenseToAllIntegratedAppServer();
			notifierService.notifyLicenseRefresh();
		}

	}
}

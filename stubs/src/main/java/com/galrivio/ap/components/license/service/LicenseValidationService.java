// Stand-in for the licence component's LicenseValidationService: verification always fails,
// because this build has no licence (the licence stand-in always refuses).
package com.galrivio.ap.components.license.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Verifies the installed licence.
 */
@Service
public class LicenseValidationService {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseValidationService.class);

	/**
	 * Verifies the installed licence.
	 *
	 * @return always false: there is no licence to verify
	 */
	public boolean verifyLicense() {
		LOG.warn("Licence verification failed: no valid licence installed");
		return false;
	}
}

// Stand-in for the broker component's trusted licence service. It stays behind the licence: this
// build has no licence, so there is no trusted licence to read or to apply anywhere.
package com.galrivio.ap.components.broker.license.trusted.services;

import com.galrivio.ap.components.license.dto.LicenseDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Refuses every trusted licence request.
 */
@Service
public class TrustedLicenseService implements ITrustedLicenseService {

	private static final Logger LOG = LoggerFactory.getLogger(TrustedLicenseService.class);

	/**
	 * @return always null: no trusted licence exists
	 */
	@Override
	public LicenseDTO getLicenseInfo(String host) {
		LOG.debug("No trusted licence for {}", host);
		return null;
	}

	/**
	 * @return always false: no trusted licence can be applied
	 */
	@Override
	public boolean applyLicense(String url, String token, String feature) {
		LOG.warn("Trusted licence feature {} not applied on {}: no valid licence installed", feature, url);
		return false;
	}
}

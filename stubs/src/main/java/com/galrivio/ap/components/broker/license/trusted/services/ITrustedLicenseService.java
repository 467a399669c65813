// Stand-in for the broker component's ITrustedLicenseService (reading and applying the trusted
// licence on remote app servers).
package com.galrivio.ap.components.broker.license.trusted.services;

import com.galrivio.ap.components.license.dto.LicenseDTO;

/**
 * Reads and applies the trusted licence on remote app servers.
 */
public interface ITrustedLicenseService {

	/**
	 * @param host scheme and authority of a remote app server
	 * @return the trusted licence that host holds, or null when there is none
	 */
	LicenseDTO getLicenseInfo(String host);

	/**
	 * Applies the trusted licence with the given feature on a remote app server.
	 *
	 * @return whether it was applied
	 */
	boolean applyLicense(String url, String token, String feature);
}

package com.galrivio.ilcore.service.config;

/**
 * Applies the trusted licence to the configured media (image) servers.
 */
public interface IProductMediaServerLicenseService {

	/**
	 * Applies the trusted licence to every configured media server; servers that did not take it
	 * are marked for a licence refresh.
	 *
	 * @param facilityId the facility id
	 */
	void applyTrustedLicenseToAllConfiguredServers(String facilityId);
}

// Stand-in for the licence component's licence service. It ALWAYS REFUSES: no licence file is
// installed and none can be, no licence is valid, no feature is granted, no system is allowed and
// no download slot is free; no key, setting or date changes that.
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.exception.LicenseValidationException;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The licence service of this build: there is no licence, so every check refuses.
 */
@Service
public class LicenseService implements ILicenseService {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseService.class);

	private static final String NO_LICENSE = "No valid licence installed";

	private volatile ILicensePostProcessor postProcessor;

	/**
	 * @return a licence DTO saying that there is no licence file and no valid key
	 */
	@Override
	public LicenseDTO getLicenseInstance() {
		LicenseDTO license = new LicenseDTO();
		license.setNoFile(Boolean.TRUE);
		license.setHasValidKey(false);
		return license;
	}

	/**
	 * @throws LicenseValidationException always: no licence is valid
	 */
	@Override
	public boolean isLicenseValid() throws LicenseValidationException {
		throw new LicenseValidationException(NO_LICENSE);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public int getNumberOfSystemAllowed() {
		return 0;
	}

	@Override
	public JSONObject getTypeJsonByTypeName(String typeName) {
		return null;
	}

	@Override
	public boolean hasFeature(String feature) {
		LOG.debug("Licence feature {} refused: {}", feature, NO_LICENSE);
		return false;
	}

	@Override
	public boolean hasSubFeature(String feature, String subFeature) {
		LOG.debug("Licence sub-feature {}/{} refused: {}", feature, subFeature, NO_LICENSE);
		return false;
	}

	/**
	 * @return always false: without a licence no concurrent download is allowed
	 */
	@Override
	public boolean acquireDownloadLock() {
		LOG.debug("Download slot refused: {}", NO_LICENSE);
		return false;
	}

	/**
	 * Nothing to give back: no slot is ever handed out.
	 */
	@Override
	public void releaseDownloadLock() {
		LOG.debug("No download slot held");
	}

	/**
	 * Stores the callback; it would run after a licence has been loaded, which never happens here.
	 */
	@Override
	public void setPostProcessor(ILicensePostProcessor postProcessor) {
		this.postProcessor = postProcessor;
		LOG.info("Licence post-processor registered: {}", postProcessor.getClass().getName());
	}
}

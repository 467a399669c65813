// Stand-in for the licence component's ILicenseService. Its only implementation in this build
// (LicenseService) always refuses.
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.license.exception.LicenseValidationException;

import org.json.JSONObject;

/**
 * Answers questions about the installed licence.
 */
public interface ILicenseService {

	/**
	 * @return the installed licence (never null; says "no file" when there is none)
	 */
	LicenseDTO getLicenseInstance();

	/**
	 * Checks the licence, throwing when it is not valid.
	 *
	 * @return true when the licence is valid
	 * @throws LicenseValidationException when it is not
	 */
	boolean isLicenseValid() throws LicenseValidationException;

	/**
	 * @return whether a valid licence is installed
	 */
	boolean isValid();

	/**
	 * @return the number of systems the licence allows
	 */
	int getNumberOfSystemAllowed();

	/**
	 * @param typeName a licence type, e.g. "system-setup"
	 * @return that type's section of the licence, or null when the licence has none
	 */
	JSONObject getTypeJsonByTypeName(String typeName);

	/**
	 * @param feature a feature path, e.g. "PANDA" or "SYSTEM_STATUS/ERROR_TRANSLATIONS"
	 * @return whether the licence grants the feature
	 */
	boolean hasFeature(String feature);

	/**
	 * @return whether the licence grants the sub-feature of the feature
	 */
	boolean hasSubFeature(String feature, String subFeature);

	/**
	 * Takes one of the licensed concurrent download slots.
	 *
	 * @return true when a slot was taken (release it with {@link #releaseDownloadLock()})
	 */
	boolean acquireDownloadLock();

	/**
	 * Gives back a slot taken with {@link #acquireDownloadLock()}.
	 */
	void releaseDownloadLock();

	/**
	 * Sets the callback run after a licence has been loaded.
	 */
	void setPostProcessor(ILicensePostProcessor postProcessor);
}

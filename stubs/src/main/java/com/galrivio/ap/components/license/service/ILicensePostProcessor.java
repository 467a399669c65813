// Stand-in for the licence component's ILicensePostProcessor: the callback the licence service
// runs after a licence has been loaded (never, in this build: the licence stand-in always refuses).
package com.galrivio.ap.components.license.service;

import com.galrivio.ap.components.license.exception.LicenseValidationException;

/**
 * Spreads a freshly loaded licence to the parts of the program that depend on it.
 */
public interface ILicensePostProcessor {

	/**
	 * Publishes the loaded licence.
	 *
	 * @throws LicenseValidationException when the licence cannot be applied
	 */
	void publishLicense() throws LicenseValidationException;
}

// Stand-in for the login module's settings service (settings of the sign-in file).
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.model.ApLoginSettings;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidAttributeValueException;

import java.util.List;

/**
 * Changes sign-in settings.
 */
public interface IApLoginSettingsService {

	/**
	 * Changes the given settings.
	 *
	 * @throws ApLoginInvalidAttributeValueException when a key or value is invalid (then nothing changes)
	 */
	void updateSettings(List<ApLoginSettings> settings) throws ApLoginInvalidAttributeValueException;
}

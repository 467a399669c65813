// Stand-in for the login module's settings service: the settings start from the sign-in file
// (ApLoginUserFile) and changes last until the program stops.
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.model.ApLoginSettings;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidAttributeValueException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sign-in settings of the sign-in file.
 */
public class ApLoginSettingsService implements IApLoginSettingsService {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginSettingsService.class);

	/** The idle timeout (minutes); its value must be a whole number of zero or more. */
	private static final String IDLE_TIMEOUT = "idle_timeout";

	private final ApLoginUserFile userFile;

	public ApLoginSettingsService(ApLoginUserFile userFile) {
		this.userFile = userFile;
	}

	@Override
	public void updateSettings(List<ApLoginSettings> settings) throws ApLoginInvalidAttributeValueException {
		for (ApLoginSettings setting : settings) {
			if (StringUtils.isBlank(setting.getKey()) || setting.getValue() == null) {
				throw new ApLoginInvalidAttributeValueException("A setting needs a key and a value");
			}
			if (IDLE_TIMEOUT.equals(setting.getKey()) && !StringUtils.isNumeric(setting.getValue())) {
				throw new ApLoginInvalidAttributeValueException("Invalid " + IDLE_TIMEOUT + ": " + setting.getValue());
			}
		}
		for (ApLoginSettings setting : settings) {
			userFile.putSetting(setting.getKey(), setting.getValue());
			LOG.info("Sign-in setting {} changed to {}", setting.getKey(), setting.getValue());
		}
	}
}

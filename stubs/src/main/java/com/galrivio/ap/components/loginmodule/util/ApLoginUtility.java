// Stand-in for the login module's ApLoginUtility: reads the sign-in settings (e.g. isGuestEnabled)
// of the sign-in stand-in's file (see ApLoginUserFile).
package com.galrivio.ap.components.loginmodule.util;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static access to the sign-in settings.
 */
public final class ApLoginUtility {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginUtility.class);

	/** The sign-in file's default path, used when no sign-in file has been registered yet. */
	public static final String DEFAULT_USER_FILE = "stubs/signin-users.properties";

	private static volatile ApLoginUserFile userFile;

	private ApLoginUtility() {
	}

	/**
	 * Registers the sign-in file the settings are read from.
	 */
	public static void setUserFile(ApLoginUserFile file) {
		userFile = file;
	}

	/**
	 * @return the sign-in setting's value, or the default when the file does not set it
	 */
	public static String getSettingValueByKey(String key, String defaultValue) {
		ApLoginUserFile file = userFile;
		if (file == null) {
			LOG.warn("No sign-in file registered yet, reading {}", DEFAULT_USER_FILE);
			file = new ApLoginUserFile(DEFAULT_USER_FILE);
			userFile = file;
		}
		return file.getSetting(key, defaultValue);
	}
}

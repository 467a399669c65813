package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.GuestSettingDTO;

import java.util.List;
import java.util.Map;

import javax.management.InvalidAttributeValueException;

/**
 * Cache of the settings of the guest (not signed in) user.
 */
public interface IGuestSettingCache {

	/**
	 * @return "GuestSettings" to the guest settings
	 */
	Map<String, List<GuestSettingDTO>> getAllGuestSettings();

	/**
	 * Changes guest settings.
	 *
	 * @param guestSettingsData JSON list of settings, each with "code" and "value"
	 * @throws InvalidAttributeValueException when the JSON, a code or a value is not valid
	 * @throws BaseException                  when the sign-in service refuses the change
	 */
	void editGustUserSettings(String guestSettingsData) throws InvalidAttributeValueException, BaseException;
}

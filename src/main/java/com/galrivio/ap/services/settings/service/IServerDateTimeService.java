package com.galrivio.ap.services.settings.service;

import com.galrivio.ap.services.settings.dto.ServerDateTimeDTO;

/**
 * Gives the server's current date and time.
 */
public interface IServerDateTimeService {

	/**
	 * @param locale the locale to format for, e.g. "en_US"
	 * @return the server's current date and time, formatted for the locale
	 */
	ServerDateTimeDTO getServerDateTime(String locale);
}

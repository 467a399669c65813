/*
 * Holds a single formatted string, set once by the constructor, with no setter to change it.
 */
package com.galrivio.ap.services.settings.dto;

/**
 * The server's current date and time, formatted for display.
 */
public class ServerDateTimeDTO {

	private String serverDateTime;

	public ServerDateTimeDTO(String serverDateTime) {
		this.serverDateTime = serverDateTime;
	}
}

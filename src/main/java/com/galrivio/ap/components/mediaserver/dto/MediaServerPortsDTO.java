/*
 * Wraps one protocol's port list as a single text value; the text is stored as given, with no
 * splitting or number checks.
 */
package com.galrivio.ap.components.mediaserver.dto;

import java.io.Serializable;

/**
 * The ports of one transfer protocol (FTP, FTPS, SFTP or UDS) of a media server, as a comma-separated list.
 */
public class MediaServerPortsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ports;

	public String getPorts() {
		return ports;
	}

	public void setPorts(String ports) {
		this.ports = ports;
	}
}

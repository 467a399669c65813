/*
 * Holds one FTP client registration as four plain texts, with no checks; the password is an
 * ordinary field and is serialized with the rest.
 */
package com.galrivio.ap.components.mediaserver.dto.v3;

import java.io.Serializable;

/**
 * An FTP client (a device that delivers images) as registered on a media server.
 */
public class ClientDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Address text as given, not parsed or resolved to an InetAddress.
	 */
	private String ip;

	private String user;

	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

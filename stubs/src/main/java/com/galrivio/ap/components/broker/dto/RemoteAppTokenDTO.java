// Stand-in for the broker component's RemoteAppTokenDTO: the credentials for a token request to a
// remote (integrated) app server.
package com.galrivio.ap.components.broker.dto;

/**
 * User name, password and URL of a remote app server to ask for a token.
 */
public class RemoteAppTokenDTO {

	private String username;

	private String password;

	private String url;

	public RemoteAppTokenDTO(String username, String password, String url) {
		this.username = username;
		this.password = password;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

// Stand-in for the broker component's IRemoteAppTokenService (tokens from remote app servers).
package com.galrivio.ap.components.broker.service;

import com.galrivio.ap.components.broker.dto.RemoteAppTokenDTO;
import com.galrivio.ap.components.broker.entity.RemoteAppTokenEntity;

import java.net.ConnectException;
import java.net.MalformedURLException;

/**
 * Obtains and keeps tokens issued by remote app servers.
 */
public interface IRemoteAppTokenService {

	/**
	 * Gets a token from the remote app server named in the DTO.
	 *
	 * @throws ConnectException when the remote server cannot be reached
	 * @throws MalformedURLException when the URL is malformed
	 */
	RemoteAppTokenEntity getRemoteAppToken(RemoteAppTokenDTO remoteAppToken) throws ConnectException, MalformedURLException;

	/**
	 * Drops the token kept for that user and URL.
	 */
	void deleteRemoteAppToken(String username, String url);

	/**
	 * Stores whether the trusted licence was applied with this token.
	 */
	void saveLicenseAppliedStatus(RemoteAppTokenEntity remoteAppToken);
}

// Stand-in for the broker component's remote app token service. Remote app tokens only serve to
// push the trusted licence, which this build does not have, so the stand-in refuses to fetch any
// token and therefore never keeps one.
package com.galrivio.ap.components.broker.service;

import com.galrivio.ap.components.broker.dto.RemoteAppTokenDTO;
import com.galrivio.ap.components.broker.entity.RemoteAppTokenEntity;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Refuses remote app tokens (they sit behind the licence).
 */
@Service
public class RemoteAppTokenService implements IRemoteAppTokenService {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteAppTokenService.class);

	/**
	 * Checks the URL, then refuses.
	 *
	 * @throws MalformedURLException when the URL is malformed
	 * @throws ConnectException always otherwise: no remote app token without a licence
	 */
	@Override
	public RemoteAppTokenEntity getRemoteAppToken(RemoteAppTokenDTO remoteAppToken) throws ConnectException, MalformedURLException {
		new URL(remoteAppToken.getUrl());
		throw new ConnectException("Remote app token refused for " + remoteAppToken.getUrl() + ": no valid licence installed");
	}

	/**
	 * Nothing is kept, so nothing is dropped.
	 */
	@Override
	public void deleteRemoteAppToken(String username, String url) {
		LOG.debug("No remote app token kept for {} at {}", username, url);
	}

	/**
	 * Nothing is kept: no token is ever issued here.
	 */
	@Override
	public void saveLicenseAppliedStatus(RemoteAppTokenEntity remoteAppToken) {
		LOG.debug("Remote app token licence status not kept: no token is issued in this build");
	}
}

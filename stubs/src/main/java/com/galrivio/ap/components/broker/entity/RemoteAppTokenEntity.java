// Stand-in for the broker component's RemoteAppTokenEntity: a token issued by a remote app server
// and whether the trusted licence was applied there.
package com.galrivio.ap.components.broker.entity;

/**
 * A remote app server's token.
 */
public class RemoteAppTokenEntity {

	private String tokenValue;

	private boolean licenseApplied;

	public String getTokenValue() {
		return tokenValue;
	}

	public void setLicenseApplied(boolean licenseApplied) {
		this.licenseApplied = licenseApplied;
	}
}

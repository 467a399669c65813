/*
 * Maps an integrated_app_server row: the name, code and URL of another application, the
 * credentials to sign in to it, the user groups subscribed to it, and whether guests may see it.
 * Every field is a plain column read and written through a getter and a setter, with no logic
 * beyond that. The group ids stay as one comma-separated text rather than a relation, so callers
 * split and join them.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Another application whose front end is offered from this one, with the credentials to reach it
 * and the user groups that subscribe to it.
 */
@Entity
@Table(name = "integrated_app_server")
public class IntegratedAppServer extends BaseConfigEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "app_name", length = 128)
	private String appName;

	@Column(name = "app_code", length = 64)
	private String appCode;

	/**
	 * Up to 1024 characters, not checked here.
	 */
	@Column(name = "url", length = 1024)
	private String url;

	@Column(name = "username", length = 128)
	private String username;

	/**
	 * Stored and returned exactly as set; no encoding or decoding happens in this class.
	 */
	@Column(name = "password", length = 1024)
	private String password;

	// Comma-separated ids of the user groups, e.g. "3,7".
	@Column(name = "group_ids", length = 1024)
	private String groupIds;

	/**
	 * A primitive boolean, so it is false on a new object.
	 */
	@Column(name = "guest_enabled")
	private boolean guestEnabled;

	/**
	 * @return the unique application name
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName the name to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the application code; EXTERNAL marks a foreign application
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * @param appCode the code to set
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * @return the URL of the application
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the URL to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the user name used to sign in to the application
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the user name to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the encoded password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the encoded password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the comma-separated ids of the subscribed user groups
	 */
	public String getGroupIds() {
		return groupIds;
	}

	/**
	 * @param groupIds the comma-separated group ids to set
	 */
	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	/**
	 * @return whether guests see the application
	 */
	public boolean isGuestEnabled() {
		return guestEnabled;
	}

	/**
	 * @param guestEnabled whether guests see the application
	 */
	public void setGuestEnabled(boolean guestEnabled) {
		this.guestEnabled = guestEnabled;
	}

	@Override
	public String toString() {
		// Leaves the user name, password and group ids out of the text.
		return "IntegratedAppServer [id=" + getId() + ", appName=" + appName + ", appCode=" + appCode + ", url=" + url
				+ "]";
	}
}

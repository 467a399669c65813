// Stand-in for the login module's ApLoginUserProfileEntity: a user of the sign-in stand-in, read
// from the sign-in file (see ApLoginUserFile).
package com.galrivio.ap.components.loginmodule.model;

import java.util.Set;

/**
 * A user and the groups it belongs to.
 */
public class ApLoginUserProfileEntity {

	private Long id;

	private String userName;

	private Set<ApLoginGroupsEntity> groups;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Set<ApLoginGroupsEntity> getGroups() {
		return groups;
	}

	public void setGroups(Set<ApLoginGroupsEntity> groups) {
		this.groups = groups;
	}
}

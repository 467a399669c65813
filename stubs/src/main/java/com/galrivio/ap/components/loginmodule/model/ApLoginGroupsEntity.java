// Stand-in for the login module's ApLoginGroupsEntity: a user group of the sign-in stand-in, read
// from the sign-in file (see ApLoginUserFile), with the access rights it grants.
package com.galrivio.ap.components.loginmodule.model;

import java.util.Set;

/**
 * A user group and the access rights it grants its members.
 */
public class ApLoginGroupsEntity {

	private Long id;

	private String name;

	private String displayName;

	private Set<String> accessRights;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Set<String> getAccessRights() {
		return accessRights;
	}

	public void setAccessRights(Set<String> accessRights) {
		this.accessRights = accessRights;
	}
}

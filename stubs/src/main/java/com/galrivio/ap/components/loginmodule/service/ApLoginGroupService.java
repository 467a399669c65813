// Stand-in for the login module's group service: the groups come from the sign-in file
// (ApLoginUserFile).
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginEntityNotFoundException;

import java.util.List;

/**
 * Groups of the sign-in file.
 */
public class ApLoginGroupService implements IApLoginGroupService {

	private final ApLoginUserFile userFile;

	public ApLoginGroupService(ApLoginUserFile userFile) {
		this.userFile = userFile;
	}

	@Override
	public List<ApLoginGroupsEntity> getGroups() throws ApLoginEntityNotFoundException {
		List<ApLoginGroupsEntity> groups = userFile.getGroups();
		if (groups.isEmpty()) {
			throw new ApLoginEntityNotFoundException("No groups defined");
		}
		return groups;
	}
}

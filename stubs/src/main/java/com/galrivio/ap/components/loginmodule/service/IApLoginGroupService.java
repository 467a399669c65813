// Stand-in for the login module's group service (groups of the sign-in file).
package com.galrivio.ap.components.loginmodule.service;

import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginEntityNotFoundException;

import java.util.List;

/**
 * Lists user groups.
 */
public interface IApLoginGroupService {

	/**
	 * @return all groups
	 * @throws ApLoginEntityNotFoundException when there is none
	 */
	List<ApLoginGroupsEntity> getGroups() throws ApLoginEntityNotFoundException;
}

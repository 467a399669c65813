// Stand-in for the login module's user profile repository: the users come from the sign-in file
// (ApLoginUserFile), not from a database.
package com.galrivio.ap.components.loginmodule.repository;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.util.Optional;

/**
 * User profiles of the sign-in file.
 */
public class ApLoginUserProfileRepository implements IApLoginUserProfileRepository {

	private final ApLoginUserFile userFile;

	public ApLoginUserProfileRepository(ApLoginUserFile userFile) {
		this.userFile = userFile;
	}

	@Override
	public Optional<ApLoginUserProfileEntity> findById(Long id) {
		return userFile.findUserById(id);
	}
}

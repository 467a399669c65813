// Stand-in for the login module's user profile repository (users of the sign-in file).
package com.galrivio.ap.components.loginmodule.repository;

import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.util.Optional;

/**
 * Looks up user profiles.
 */
public interface IApLoginUserProfileRepository {

	/**
	 * @return the user with that id, if any
	 */
	Optional<ApLoginUserProfileEntity> findById(Long id);
}

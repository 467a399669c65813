// Stand-in for the login module's user details service: the signed-in user is the one whose
// bearer token (from the sign-in file, see ApLoginUserFile) authenticated the request.
package com.galrivio.ap.components.loginmodule.settings.security;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reads the signed-in user from Spring Security's context.
 */
public class ApLoginCustomUserDetailsService implements IApLoginCustomUserDetailsService {

	private final ApLoginUserFile userFile;

	public ApLoginCustomUserDetailsService(ApLoginUserFile userFile) {
		this.userFile = userFile;
	}

	@Override
	public String getLoggedInUserName() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		return authentication == null ? null : authentication.getName();
	}

	@Override
	public Long getLoggedInUserId() {
		return userFile.findUserByName(getLoggedInUserName()).map(ApLoginUserProfileEntity::getId).orElse(null);
	}
}

/*
 * Builds the sign-in beans by hand from one shared ApLoginUserFile: every service and the token
 * check receive that same instance, so they all read the same users, groups and settings. Creating
 * the file bean also registers it statically with ApLoginUtility, whose settings lookup
 * AccessExpressionRoot's guest check uses, and that registration happens at the moment this bean
 * is created.
 */
package com.galrivio.ilcore.config;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.repository.ApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.ApLoginGroupService;
import com.galrivio.ap.components.loginmodule.service.ApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.components.loginmodule.service.IApLoginSettingsService;
import com.galrivio.ap.components.loginmodule.settings.security.ApLoginCustomUserDetailsService;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.components.loginmodule.util.ApLoginUtility;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

/**
 * Declares the sign-in stand-in (the login module's package is left out of the component scan):
 * the users, groups, access rights and settings of the sign-in file, the services reading them, and
 * the bearer token check that {@link ResourceServerConfig}'s resource server uses.
 */
@Configuration
public class SignInConfiguration {

	/** The sign-in file; relative paths resolve against the working directory. */
	@Value("${signin.users.file:" + ApLoginUtility.DEFAULT_USER_FILE + "}")
	private String userFilePath;

	/**
	 * The sign-in file, also registered for {@link ApLoginUtility#getSettingValueByKey(String, String)}.
	 */
	@Bean
	public ApLoginUserFile apLoginUserFile() {
		// The path comes from signin.users.file, or from ApLoginUtility.DEFAULT_USER_FILE when
		// that property is unset.
		ApLoginUserFile userFile = new ApLoginUserFile(userFilePath);
		// Registered before the bean is returned, so any bean that depends on the file can already
		// use the static settings lookup.
		ApLoginUtility.setUserFile(userFile);
		return userFile;
	}

	/**
	 * Who sent the current request.
	 */
	@Bean
	public IApLoginCustomUserDetailsService apLoginCustomUserDetailsService(ApLoginUserFile userFile) {
		// This bean and the ones below take the userFile bean as a parameter, so Spring creates
		// the file first and passes the same instance to each.
		return new ApLoginCustomUserDetailsService(userFile);
	}

	/**
	 * The users of the sign-in file.
	 */
	@Bean
	public IApLoginUserProfileRepository apLoginUserProfileRepository(ApLoginUserFile userFile) {
		return new ApLoginUserProfileRepository(userFile);
	}

	/**
	 * The groups of the sign-in file.
	 */
	@Bean
	public IApLoginGroupService apLoginGroupService(ApLoginUserFile userFile) {
		return new ApLoginGroupService(userFile);
	}

	/**
	 * The sign-in settings.
	 */
	@Bean
	public IApLoginSettingsService apLoginSettingsService(ApLoginUserFile userFile) {
		return new ApLoginSettingsService(userFile);
	}

	/**
	 * The bearer token check: a token of the sign-in file authenticates its user.
	 */
	@Bean
	public ResourceServerTokenServices signInTokenServices(ApLoginUserFile userFile) {
		// Uses the same file instance as the other services, so tokens are checked against the
		// same user data they read.
		return new SignInTokenServices(userFile);
	}
}

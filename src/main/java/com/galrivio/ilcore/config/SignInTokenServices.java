/*
 * Turns a bearer token into a Spring Security authentication by finding its user in the sign-in
 * file and granting that user's access rights as authorities. loadAuthentication and
 * readAccessToken each search the file on their own, so an unknown token fails in both: the first
 * throws InvalidTokenException and the second returns null.
 */
package com.galrivio.ilcore.config;

import com.galrivio.ap.components.loginmodule.ApLoginUserFile;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

/**
 * Checks bearer tokens against the sign-in file: a token names one user, who is granted the access
 * rights of its groups as authorities (e.g. READ_CONFIGURATION, FULL_ACCESS). Any other token is
 * rejected.
 */
public class SignInTokenServices implements ResourceServerTokenServices {

	private static final Logger LOG = LoggerFactory.getLogger(SignInTokenServices.class);

	private final ApLoginUserFile userFile;

	public SignInTokenServices(ApLoginUserFile userFile) {
		this.userFile = userFile;
	}

	/**
	 * @return the authentication of the user the token names
	 * @throws InvalidTokenException when the token names no user
	 */
	@Override
	public OAuth2Authentication loadAuthentication(String accessToken) {
		// The debug line leaves out the token value; the exception rejects the request.
		ApLoginUserProfileEntity user = userFile.findUserByToken(accessToken).orElseThrow(() -> {
			LOG.debug("Rejected an unknown bearer token");
			return new InvalidTokenException("Invalid access token");
		});
		// Each access-right name becomes one authority exactly as written, with no prefix, e.g.
		// FULL_ACCESS, which is the form hasAnyAccess checks for.
		List<GrantedAuthority> authorities = userFile.getAccessRights(user).stream()
				.map(SimpleGrantedAuthority::new).collect(Collectors.toList());
		// The sign-in file has no OAuth2 clients, so the user stands as its own client.
		OAuth2Request request = new OAuth2Request(Collections.emptyMap(), user.getUserName(), authorities, true,
				Collections.emptySet(), Collections.emptySet(), null, Collections.emptySet(), Collections.emptyMap());
		// The three-argument constructor marks this authenticated; the credentials are null
		// because the token has already been matched.
		UsernamePasswordAuthenticationToken userAuthentication = new UsernamePasswordAuthenticationToken(
				user.getUserName(), null, authorities);
		// With a user authentication attached, the result is not client-only, so the caller counts
		// as the named user and not as anonymous.
		return new OAuth2Authentication(request, userAuthentication);
	}

	/**
	 * @return the token when it names a user, otherwise null
	 */
	@Override
	public OAuth2AccessToken readAccessToken(String accessToken) {
		// The returned token carries only its value, with no expiry or scopes.
		return userFile.findUserByToken(accessToken).isPresent() ? new DefaultOAuth2AccessToken(accessToken) : null;
	}
}

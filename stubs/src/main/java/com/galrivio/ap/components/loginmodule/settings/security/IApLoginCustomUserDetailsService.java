// Stand-in for the login module's IApLoginCustomUserDetailsService: who is signed in.
package com.galrivio.ap.components.loginmodule.settings.security;

/**
 * Tells who sent the current request.
 */
public interface IApLoginCustomUserDetailsService {

	/**
	 * @return the signed-in user's name ("anonymousUser" for a guest), or null outside a request
	 */
	String getLoggedInUserName();

	/**
	 * @return the signed-in user's id, or null for a guest or outside a request
	 */
	Long getLoggedInUserId();
}
